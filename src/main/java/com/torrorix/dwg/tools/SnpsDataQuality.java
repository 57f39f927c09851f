package com.torrorix.dwg.tools;

/**
 * @deprecated use class DataQuality
 */ 
@Deprecated
public class SnpsDataQuality extends DataQuality
{
}
