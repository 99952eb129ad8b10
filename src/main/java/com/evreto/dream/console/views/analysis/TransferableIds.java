/*
 * Wraps one or more IDs for Swing drag and drop, offering them as a list under a custom flavor or
 * as the list's string form. Both constructors copy their input into a new list that the transfer
 * returns.
 */
package com.evreto.dream.console.views.analysis;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Generic transferable for moving our IDs
 */
public class TransferableIds implements Transferable {

    /**
     * Each instance creates its own flavor object. DataFlavor equality compares MIME type and
     * representation class, so flavors from different instances still match.
     */
    public DataFlavor FLAVOR = new DataFlavor(ArrayList.class, "ID");
    /**
     * Only the custom flavor is listed, although the string flavor is also accepted.
     */
    private DataFlavor[] flavors = { FLAVOR };
    private List<ID> ids;

    public TransferableIds(ID transfered) {
        ids = Lists.newArrayList(transfered);
    }

    public TransferableIds(Collection<ID> transfered) {
        ids = Lists.newArrayList((transfered));
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (flavor.equals(FLAVOR)) {
            // Returns the internal list itself rather than a copy.
            return ids;
        } else if (flavor.equals(DataFlavor.stringFlavor)) {
            return ids.toString();
        } else {
            // Any flavor other than these two is rejected with the standard exception.
            throw new UnsupportedFlavorException(flavor);
        }
    }

    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // the string flavor is reported as supported as well
        return flavor.equals(FLAVOR) || flavor.equals(DataFlavor.stringFlavor);

    }

}
