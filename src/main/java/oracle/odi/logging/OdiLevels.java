/*
 * Exposes the inherited DiLevels logging levels; the private constructor blocks instantiation.
 */
package oracle.odi.logging;

import oracle.di.util.DiLevels;

/**
 * ODI Logging Levels
 */
public class OdiLevels extends
    DiLevels
{
  private OdiLevels()
  {
  }
}
