/*
 * Decides line of sight on a cell grid by drawing lines between matching points near the corners
 * of the source and target cells and checking every cell each line crosses. Cells are unit squares
 * with the column as x and the row as y. The injected criterion decides which crossed cells block
 * a line, except the source and target cells themselves. The target counts as in sight as soon as
 * one of the four corner lines is unblocked; only if all four are blocked is the answer false.
 */
package eu.elrovio.dai.fov;

import eu.elrovio.dai.util.Position;
import eu.elrovio.dai.world.level.Level;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;

public class SimpleLOS implements LOSCriterion
	{
	public SimpleLOS(VisibilityBlockingCriterion vc)
		{
		this.vc=vc;
			
		}
	
	@Override
	public boolean isInLOS(Level l, Position source, Position target) 
		{
		if (source.equals(target)) return true; //Very easy
		
		//Visible if the line between any matching pair of cell corners is unblocked
		for (int corner = NW; corner<=SE; corner++)
			{
			boolean ok = true;
			
			// Both points sit 0.1 inside the same corner of their cells, so each line starts and
			// ends inside the two cells rather than on their edges.
			Point2D sourcePoint = cornerFor(source, corner);
			Point2D targetPoint = cornerFor(target, corner);
			List<Position> blockingPositions = getPositionsInLine(sourcePoint, targetPoint);
				
			for (Position p : blockingPositions)
				{
				if (vc.blocksVision(l, p))
					{
					// A blocking source or target cell is ignored, so a wall or closed door can
					// still be seen, or see out.
					if (!p.equals(source) && !p.equals(target))
						{
						ok = false;
						break;
						}
					
					}
				}
		
			if (ok) 
				{
				return true;
				}
			}
		
		
		return false;
		
		}

	private int NW=0;
	private int NE=1;
	private int SW=2;
	private int SE=3;
	private VisibilityBlockingCriterion vc;
	

		
		private List<Position> getPositionsInLine(Point2D p1, Point2D p2) 
			{
			
			Line2D l = new Line2D.Double(p1, p2);
			Rectangle bounds = l.getBounds();
			// Line2D.getBounds rounds the box outward to whole numbers, and the loops then test
			// each cell in it; e.g. from (0.1,0.1) to (2.9,1.1) gives rows 0 to 2 and columns 0 to
			// 3, and only cells the line actually intersects are kept.
			int minRow = (int) Math.floor(bounds.getMinY());
			int minCol = (int) Math.floor(bounds.getMinX());
			int maxRow = (int) Math.ceil(bounds.getMaxY());
			int maxCol = (int) Math.ceil(bounds.getMaxX());
			
			List<Position> result = new LinkedList<Position>();
			
			for (int r = minRow; r<=maxRow; r++)
				for(int c = minCol; c<=maxCol; c++)
					{
					Position pos = new Position(r, c);				
					Rectangle rect = rectangleFor (pos);
					if (l.intersects(rect))
						{
						result.add(pos);
						}
					}
			
			return result;
			
			
			}
		
		private Point2D cornerFor(Position p, int corner) 
			{
			if (corner == NW)
				return new Point2D.Double(p.getCol()+CORNER_EPSILON, p.getRow()+CORNER_EPSILON);
			else if (corner == NE)
				return new Point2D.Double(p.getCol() + 1 - CORNER_EPSILON, p.getRow() + CORNER_EPSILON);
			else if (corner == SW)
				return new Point2D.Double(p.getCol() + CORNER_EPSILON, p.getRow() + 1 - CORNER_EPSILON);
			else
				return new Point2D.Double(p.getCol() + 1 - CORNER_EPSILON, p.getRow() + 1 - CORNER_EPSILON);
			}
		
		private static final double CORNER_EPSILON = 0.1;
	
		private Position positionFor(Point p)
			{
			double x = p.getX();
			double y = p.getY();
			return new Position((int)Math.floor(y), (int)Math.floor(x));
			}
		
		private Rectangle rectangleFor (Position p)
			{
			return new Rectangle(p.getCol(), p.getRow(), 1, 1);
			}
	
	}
