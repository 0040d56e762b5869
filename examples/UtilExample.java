/*
 * Shows the library in use, step by step. A string is encrypted with the text key "secret" and
 * decrypted back, and a hash of "abc" is printed. Then an XML file with a root and one child is
 * written, printed raw, loaded again and read through a path. Last, the file and its folder are
 * removed.
 */
import com.galromex.util.Encrypt;
import com.galromex.util.Hash;
import com.galromex.util.XMLAccess;

import java.io.File;
import java.nio.file.Files;

/** A few calls of the com.galromex.util library; README.md gives the command that runs it. */
public class UtilExample {
    public static void main(String[] args) throws Exception {
        String sealed = Encrypt.EncryptString("chair A1: 5.00", "secret");
        System.out.println("DES encrypted: " + sealed);
        System.out.println("decrypted:     " + Encrypt.DecryptString(sealed, "secret"));
        System.out.println("MD5 of \"abc\":  " + Hash.getHashString("abc"));

        // createTempDirectory makes a new empty folder with a unique name, so the run cannot clash
        // with an existing chairs.xml.
        File file = new File(Files.createTempDirectory("util-example").toFile(), "chairs.xml");
        XMLAccess out = new XMLAccess();
        out.Create(file.getPath());
        out.AddRoot("chairs");
        out.MoveToRoot();
        out.AddChild("chair", "A1");
        out.Save();
        System.out.println("written:       " + new String(Files.readAllBytes(file.toPath()), "UTF-8").trim());

        XMLAccess in = new XMLAccess();
        in.Load(file.getPath());
        // The path repeats the names given to AddRoot and AddChild above, so the text read back is
        // the "A1" written there.
        in.SetPath("/chairs/chair");
        System.out.println("read back:     " + in.GetText());
        // The file must go first, because File.delete fails on a folder that still holds it. Both
        // calls report failure only by returning false, which nothing here checks.
        file.delete();
        file.getParentFile().delete();
    }
}
