package com.torrorix.dwg.tools;

/**
 * Cette classe propose une fonction permettant d'appeler une commande operating
 * system
 */
@Deprecated
public class OdiDataQuality
    extends DataQuality
{
}
