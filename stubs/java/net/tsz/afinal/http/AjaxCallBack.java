// Stand-in for afinal's AjaxCallBack (not served): the callback a FinalHttp request reports to.
// Every method is a no-op hook; FinalHttp calls them on the main thread.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
