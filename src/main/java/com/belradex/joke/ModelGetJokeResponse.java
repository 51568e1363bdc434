/*
 * Holds one page of jokes from the joke request, with has_more telling whether another page can be
 * asked for.
 */
package com.belradex.joke;

import java.io.Serializable;
import java.util.List;

/**
 * 笑话接口的返回
 */
public class ModelGetJokeResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<ModelJoke> data;
    // 是否还有更多
    private boolean has_more;

    public List<ModelJoke> getData() {
        return data;
    }

    public boolean isHas_more() {
        return has_more;
    }
}
