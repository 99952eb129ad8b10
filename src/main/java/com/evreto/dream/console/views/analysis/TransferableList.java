package com.evreto.dream.console.views.analysis;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Transferable for a list of items (IDs, map objects, table cells). FLAVOR matches the flavor of
 * the other list transferables, since DataFlavor equality compares only the MIME type and the
 * representation class.
 */
public class TransferableList implements Transferable {

    public static final DataFlavor FLAVOR = new DataFlavor(ArrayList.class, "List");
    private DataFlavor[] flavors = { FLAVOR };
    private List<?> list;

    public TransferableList(List<?> list) {
        this.list = list;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (flavor.equals(FLAVOR)) {
            return list;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(FLAVOR);
    }
}
