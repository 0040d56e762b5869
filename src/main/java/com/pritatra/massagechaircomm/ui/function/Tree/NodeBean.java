package com.pritatra.massagechaircomm.ui.function.Tree;

/** A tree entry: its id, its parent's id (0 for a root) and its name. */
public class NodeBean {

    private int id;
    private int pId;
    private String name;

    public NodeBean(int id, int pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    int getId() {
        return id;
    }

    int getpId() {
        return pId;
    }

    String getName() {
        return name;
    }
}
