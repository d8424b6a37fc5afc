/*
 * Holds one danmu line and orders lines by type, so a priority queue hands out lower type numbers
 * first.
 */
package com.cydero.m95xiu.live.danmu;

/**
 * One danmu line: who sent it, its type (1 and 2 are the highlighted kinds) and its text.
 * Queued in a PriorityQueue, so the natural order puts the lower type first.
 */
public class DanmuMessage implements Comparable<DanmuMessage> {

    private int userId;
    private int type;
    private String content;

    public int getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int compareTo(DanmuMessage another) {
        // Example: type 1 against type 3 gives -1, so the type 1 line leaves the queue first.
        // Equal types give 0, and their order in the queue is not fixed.
        return type < another.type ? -1 : (type == another.type ? 0 : 1);
    }
}
