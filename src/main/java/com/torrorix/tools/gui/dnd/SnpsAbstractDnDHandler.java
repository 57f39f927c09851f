/*
 * Wires one AWT component as both a drag source and a drop target, leaving subclasses to supply
 * the data, the accepted flavors and the drop handling. A drag starts on a recognized move or copy
 * gesture only when getTransferable returns non-null, and dragDropEnd routes its end to the
 * dropSuccess or dropFailed hooks. Incoming drags are accepted while isAcceptableDrop holds. On
 * drop, the transferable must offer at least one supported flavor before handleDrop runs, and an
 * exception either rejects the drop or completes it as failed.
 */
package com.torrorix.tools.gui.dnd;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

public abstract class SnpsAbstractDnDHandler implements DropTargetListener, DragSourceListener, DragGestureListener {

    protected DropTarget dropTarget;
    protected DragSource dragSource;

    /**
     * The DropTarget and the gesture recognizer are bound to the component here, so creating the
     * handler is enough to enable dragging from the component and dropping onto it.
     */
    public SnpsAbstractDnDHandler(Component dndComponent) {
        dropTarget = new DropTarget(dndComponent, this);
        dragSource = new DragSource();
        dragSource.createDefaultDragGestureRecognizer(dndComponent, DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY, this);
    }

    public void dragDropEnd(DragSourceDropEvent dsde) {
        if (dsde.getDropSuccess()) {
            dropSuccess(dsde);
        } else {
            dropFailed(dsde);
        }
    }

    public void dragEnter(DragSourceDragEvent dsde) {
    }

    /**
     * Enter and over both accept only with ACTION_MOVE, whatever action the user's gesture
     * requested.
     */
    public void dragEnter(DropTargetDragEvent dtde) {
        if (!isAcceptableDrop(dtde)) {
            dtde.rejectDrag();
        } else {
            dtde.acceptDrag(DnDConstants.ACTION_MOVE);
        }
    }

    public void dragExit(DragSourceEvent dse) {
    }

    public void dragExit(DropTargetEvent dte) {
    }

    public void dragGestureRecognized(DragGestureEvent dge) {
        // A null transferable means the subclass has nothing to drag, and the gesture is ignored.
        Transferable trans = getTransferable();
        Cursor dragIcon = getDragCursor(dge);
        if (trans != null) {
            dragSource.startDrag(dge, dragIcon, trans, this);
        }
    }

    public void dragOver(DragSourceDragEvent dsde) {
    }

    public void dragOver(DropTargetDragEvent dtde) {
        if (!isAcceptableDrop(dtde)) {
            dtde.rejectDrag();
        } else {
            dtde.acceptDrag(DnDConstants.ACTION_MOVE);
        }
    }

    /**
     * accepted records whether acceptDrop was already called, because after an accept the drop
     * must be closed with dropComplete(false) rather than rejected. A null flavor array from
     * getSupportedDataFlavors throws inside isTransferableSupported and so also ends in
     * rejectDrop, through the handler.
     */
    public void drop(DropTargetDropEvent dtde) {
        boolean accepted = false;
        try {
            Transferable transferable = dtde.getTransferable();

            if (isTransferableSupported(transferable)) {
                dtde.acceptDrop(dtde.getDropAction());
                accepted = true;
                handleDrop(transferable, dtde);
                dtde.getDropTargetContext().dropComplete(true);
            } else {
                dtde.rejectDrop();
            }

        } catch (Exception e) {
            if (accepted) {
                dtde.dropComplete(false);
            } else {
                dtde.rejectDrop();
            }
        }
    }
    
    public void dropActionChanged(DragSourceDragEvent dsde) { 
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    public void dropFailed(DragSourceDropEvent dsde) { 
    }

    public void dropSuccess(DragSourceDropEvent dsde) { 
    }

    protected Cursor getDragCursor(DragGestureEvent dge) {
        // Only exact matches pick a drop cursor: ACTION_MOVE gives the move cursor,
        // ACTION_COPY_OR_MOVE the copy cursor, and any other action, plain ACTION_COPY included,
        // the default cursor.
        if (dge.getDragAction() == DnDConstants.ACTION_MOVE)
            return DragSource.DefaultMoveDrop;
        else if (dge.getDragAction() == DnDConstants.ACTION_COPY_OR_MOVE)
            return DragSource.DefaultCopyDrop;
        else
            return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }

    protected abstract DataFlavor[] getSupportedDataFlavors();

    protected abstract Transferable getTransferable();

    protected abstract void handleDrop(Transferable transferable, DropTargetDropEvent dtde) throws Exception;

    /**
     * Returns true as soon as the transferable supports one of the subclass flavors; an empty
     * array yields false.
     */
    private boolean isTransferableSupported(Transferable t) {
        DataFlavor[] flavors = getSupportedDataFlavors();
        for (int i = 0; i < flavors.length; i++) {
            if (t.isDataFlavorSupported(flavors[i]))
                return true;
        }

        return false;
    }

    protected abstract boolean isAcceptableDrop(DropTargetDragEvent dtde);

}
