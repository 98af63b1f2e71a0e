package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * Stand-in for JBuilder's JBCL VerticalFlowLayout, which no package registry serves; test01 and
 * valtatec lay out their panels with it. It stacks the visible components top to bottom in one
 * column: alignment TOP puts the column at the top, MIDDLE in the middle; horizontal fill
 * stretches each component to the column's width, vertical fill stretches the last one to the
 * height left.
 */
public class VerticalFlowLayout extends FlowLayout {
  public static final int TOP = 0;
  public static final int MIDDLE = 1;
  boolean horizontalFill = true;
  boolean verticalFill = false;

  public VerticalFlowLayout() {
    super(0);
  }

  public void setHorizontalFill(boolean fill) {
    horizontalFill = fill;
  }

  public void setVerticalFill(boolean fill) {
    verticalFill = fill;
  }

  public Dimension preferredLayoutSize(Container target) {
    return layoutSize(target, true);
  }

  public Dimension minimumLayoutSize(Container target) {
    return layoutSize(target, false);
  }

  Dimension layoutSize(Container target, boolean preferred) {
    synchronized (target.getTreeLock()) {
      Dimension size = new Dimension(0, getVgap());
      for (Component c : target.getComponents()) {
        if (!c.isVisible()) continue;
        Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
        size.width = Math.max(size.width, d.width);
        size.height += d.height + getVgap();
      }
      Insets insets = target.getInsets();
      size.width += insets.left + insets.right + 2 * getHgap();
      size.height += insets.top + insets.bottom;
      return size;
    }
  }

  public void layoutContainer(Container target) {
    synchronized (target.getTreeLock()) {
      Insets insets = target.getInsets();
      int width = target.getWidth() - insets.left - insets.right - 2 * getHgap();
      int bottom = target.getHeight() - insets.bottom;
      int y = insets.top + getVgap();
      if (getAlignment() == MIDDLE && !verticalFill) {
        int free = target.getHeight() - layoutSize(target, true).height;
        if (free > 0) y += free / 2;
      }
      Component last = null;
      for (Component c : target.getComponents()) {
        if (c.isVisible()) last = c;
      }
      for (Component c : target.getComponents()) {
        if (!c.isVisible()) continue;
        Dimension d = c.getPreferredSize();
        int w = horizontalFill ? width : Math.min(d.width, width);
        int h = (verticalFill && c == last) ? Math.max(d.height, bottom - getVgap() - y) : d.height;
        c.setBounds(insets.left + getHgap(), y, w, h);
        y += h + getVgap();
      }
    }
  }
}
