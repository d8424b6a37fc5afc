/*
 * Adds the songId of a song request to PayParams; the field is public as well as reachable through
 * its accessors.
 */
package com.cj.xinhai.show.pay.params;

import java.io.Serializable;

public class SongPayParams extends PayParams implements Serializable {

    private static final long serialVersionUID = 3218572482945447255L;

    /**
     * 点歌需要提交的参数
     */
    public int songId;

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

}
