package com.lorvevia.ergedd.data;

import java.util.List;

/**
 * Body of a batch delete: the ids (like ids) to remove, as {"keys":[...]}.
 */
public class DeleteContentData {

    private List<Integer> keys;

    public List<Integer> getKeys() {
        return keys;
    }

    public void setKeys(List<Integer> keys) {
        this.keys = keys;
    }
}
