/*
 * Holds one base size and one origin-anchored bounds rectangle per zoom level, with bounds scaled
 * by two per level: level 2 at 100x50 gives 400x200. setLevelCount reallocates both arrays empty,
 * so setLevel or setLevelSizeForAll must follow before entries are read.
 */
package fenveRa;

import java.awt.Dimension;
import java.awt.Rectangle;

public class PageLevels
{
    Rectangle levelBounds[];

    int levelCount;
    Dimension levelSizes[];

    final void setLevel(int level, int width, int height)
    {
        levelSizes[level] = new Dimension(width, height);
        levelBounds[level] = new Rectangle();
        levelBounds[level].setLocation(0, 0);
        levelBounds[level].setSize(width << level, height << level);
    }

    final void setLevelSizeForAll(int width, int height)
    {
      for(int i = 0; i < levelCount; i++)
           setLevel(i, width, height);
    }

    public PageLevels(int levelCount)
    {
        setLevelCount(levelCount);
    }

    public final void setLevelCount(int levelCount)
    {
        this.levelCount = levelCount;
        levelSizes = new Dimension[levelCount];
        levelBounds = new Rectangle[levelCount];
    }
}
