package com.torrorix.dwg.smartie;

import java.util.ArrayList;

import oracle.odi.impexp.smartie.IOdiDependencyObject;

/**
 * The objects of a smart export in the order they are written: each after the objects it
 * depends on.
 */
public class SmartExportOrderList extends ArrayList<IOdiDependencyObject> {

    public SmartExportOrderList() {
    }
}
