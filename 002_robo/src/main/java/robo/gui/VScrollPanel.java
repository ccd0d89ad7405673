/*
 * A JPanel for use as a scroll pane view that always fits the viewport width, so scrolling is only
 * vertical, and stretches to the viewport height when the viewport is taller than the panel's
 * preferred height.
 */
package robo.gui;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

public class VScrollPanel extends JPanel implements Scrollable
{
	public int unitIncrement = 20;

	public VScrollPanel() {
		super();
	}

	public VScrollPanel(LayoutManager layout) {
		super(layout);
	}

	public VScrollPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}

	public VScrollPanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}

	public int getUnitIncrement()
	{
		return unitIncrement;
	}
	
	public void setUnitIncrement(int unitIncrement)
	{
		this.unitIncrement=unitIncrement;
	}
	
    public Dimension getPreferredScrollableViewportSize()
	    { return getPreferredSize(); }

	public int getScrollableUnitIncrement(Rectangle visibleRect,
	        int orientation, int direction) { return unitIncrement; }
	    
	/**
	 * Moves by 80% of the visible height, truncated: a 455 pixel view scrolls 364 pixels per
	 * block.
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRect,
	        int orientation, int direction) 
	    { return (int)(0.8*visibleRect.getHeight()); }
	
	public boolean getScrollableTracksViewportWidth() {return true;}

	/**
	 * Fills the parent only when the parent is taller than the preferred height; otherwise the
	 * preferred height stands and the content scrolls. Needs a parent to be set.
	 */
	public boolean getScrollableTracksViewportHeight() 
	{
		
		double h=getPreferredSize().getHeight();
		int parh = getParent().getHeight();	
		
		return parh>h; 
	}
}
