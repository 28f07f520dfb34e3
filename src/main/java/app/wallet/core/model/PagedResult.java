/*
 * Generic holder for one page of rows plus the total across all pages.
 */
package app.wallet.core.model;

import java.util.List;

/**
 * One page of a history: the rows of the page and the server's total count of rows.
 */
public class PagedResult<T> {
    private List<T> data;
    /**
     * The total counts all rows, so it can exceed data.size(); for example, 45 rows in pages of 20
     * give count 45 with at most 20 rows in data.
     */
    private int count;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
