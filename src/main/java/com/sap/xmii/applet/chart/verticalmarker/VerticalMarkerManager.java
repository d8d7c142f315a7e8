package com.sap.xmii.applet.chart.verticalmarker;

import com.sap.xmii.Illuminator.localization.StringResources;
import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.common.actions.ActionComponentAdapter;
import com.sap.xmii.applet.common.actions.XMIIAction;
import com.sap.xmii.applet.common.actions.XMIIActionManager;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JMenu;
import javax.swing.event.EventListenerList;

/**
 * The <code>VerticalMarkerManager</code> class is used to manage Vertical Marker objects that
 * have been placed in a chart. To create markers, use the <code>createMarker</code> methods.
 */
public class VerticalMarkerManager {
	//List that holds all of our vertical markers.
	private List<VerticalMarker> verticalMarkers;

	//Handler that listens to events
	private MouseHandler handler;
	//The current parent container
	private Component parent;
	
	//A list of the objects listening to the vertical marker
	private EventListenerList listeners;
	
	//Realtime updates.
	private boolean realtimeUpdates;
	private boolean trackIntersections;
	private boolean showIntersectPoints;
	
	//Holder to mess with the alpha compsite.
	private VerticalMarker movingMarker;
	//Vertical Marker Transucence
	private AlphaComposite myAlpha;
	private boolean markersEnabled;
	
	//If user has dragged the vertical marker outta bounds.
	private boolean outOfBounds;
	
	private StringResources localizer;
	
	private VerticalMarker.VerticalMarkerLineType markerLineType;
	private XMIIActionManager actionManager;
	
	private Color background;
	private Color lineColor;
	private int lineWidth;
	
	//Minimum and Maximum Bounds of vertical marker.
	private int minBounds, maxBounds;
	
	//Action ids of the menu actions
	private static final String ACTION_ID_VMARKERS_MENU = "verticalMarkersMenu";
	private static final String ACTION_ID_SHOW_POINTS = "showPoints";
	private static final String ACTION_ID_FOLLOW_POINTS  =  "followPoints";
	private static final String ACTION_ID_REALTIME_MARKER = "realtimeMarkers";
	private static final String ACTION_ID_CLEAR_VMARKERS  = "clearMarkers";
	private static final String ACTION_ID_DELETE_VMARKER = "deleteMarker";
	private static final String ACTION_ID_ADD_VMARKER = "addMarker";

	
	
	/**
	 * This method instantiates a new <code>VerticalMarkerManager</code> class.
	 */
	public VerticalMarkerManager(StringResources localizer) {
		this.verticalMarkers = new ArrayList<VerticalMarker>();
		this.handler = new MouseHandler();
		this.listeners = new EventListenerList();
		this.realtimeUpdates = false;
		this.trackIntersections = false;
		this.showIntersectPoints = false;
		// Half-transparent source-over composite, used to fade a marker while it is being dragged.
		this.myAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
		this.markersEnabled = true;
		this.outOfBounds = false;
		this.lineWidth = 1;
		
		// Both bounds start at zero, which rejects every createMarker call until real bounds are
		// set.
		minBounds = 0;
		maxBounds = 0;
		
		this.localizer = localizer;
		this.actionManager = new XMIIActionManager();
		// Called last, because buildMenu reads localizer and actionManager and the flag fields
		// when it builds the checkbox states.
		this.buildMenu();
		
	}
	
	/**
	 * Adds a listener events to the manager. <code>VerticalMarkerEvent</code> objects
	 * will be fired when a vertical marker is created, moved or dragged.
	 * @param listener
	 */
	public void addVerticalMarkerListener(VerticalMarkerListener listener) {
		this.listeners.add(VerticalMarkerListener.class, listener);
	}
	
	/**
	 * Removes a listeners from the manager. <code>VerticalMarkerEvent</code> objects
	 * will no longer be fired from this object.
	 * @param listener
	 */
	public void removeVerticalMarkerListener(VerticalMarkerListener listener) {
		this.listeners.remove(VerticalMarkerListener.class, listener);
	}
	
	/**
	 * Fires a <code>VerticalMarkerEvent</code> event to all listeners.
	 * @param event
	 */
	public void fireVerticalMarkerAdded(VerticalMarkerEvent event) {
		Object[] lists = listeners.getListenerList();
		// EventListenerList keeps (class, listener) pairs in one flat array, so the loop steps by
		// two and reads the listener at i+1. Walking backwards notifies the most recently added
		// listener first.
		for (int i = lists.length-2; i >=0; i-=2) {
			if (lists[i] == VerticalMarkerListener.class) {
				((VerticalMarkerListener)lists[i+1]).verticalMarkerAdded(event);
			}
		}
	}
	
	/**
	 * Fires a <code>VerticalMarkerEvent</code> event to all listeners.
	 * @param event
	 */
	public void fireVerticalMarkerMoved(VerticalMarkerEvent event) {
		Object[] lists = listeners.getListenerList();
		for (int i = lists.length-2; i >=0; i-=2) {
			if (lists[i] == VerticalMarkerListener.class) {
				((VerticalMarkerListener)lists[i+1]).verticalMarkerMoved(event);
			}
		}
	}
	
	/**
	 * Fires a <code>VerticalMarkerEvent</code> event to all listeners.
	 * @param event
	 */
	public void fireVerticalMarkerDragging(VerticalMarkerEvent event) {
		Object[] lists = listeners.getListenerList();
		for (int i = lists.length-2; i >=0; i-=2) {
			if (lists[i] == VerticalMarkerListener.class) {
				((VerticalMarkerListener)lists[i+1]).verticalMarkerDragging(event);
			}
		}
	}
	
	
	/**
	 * This method tells the VerticalMarkerManager to listen to events fired from the component
	 * passed in as a parameter. 
	 * @param component
	 */
	public void registerMouseListenerForComponent(Component component) {
		// Only the last registered component is kept as parent for repaints and point adjustment,
		// even though several components may be registered.
		this.parent = component;
		component.addMouseListener(this.handler);
		component.addMouseMotionListener(this.handler);
	}
	
	/**
	 * This method removes the <code>VerticalMarkerManager</code> from listening to events
	 * from the passed in component.
	 * @param component
	 */
	public void deRegisterMouseListenerForComponent(Component component) {
		// parent is left unchanged here, so repaint calls still go to this component.
		component.removeMouseListener(this.handler);
		component.removeMouseMotionListener(this.handler);
	}
	
	
	/**
	 * If the vertical markers are enabled, they are drawn. Markers
	 * are not drawn while this is false.
	 * @param enabled
	 */
	public void setEnableVerticalMarkers(boolean enabled) {
		this.markersEnabled = enabled;
	}
	
	/**
	 * Returns true if the markers are drawn.
	 * @return enabled
	 */
	public boolean isVerticalMarkersEnabled() {
		return this.markersEnabled;
	}
	
	/**
	 * This method returns the number of markers managed by this object.
	 * @return markerCount
	 */
	public int getMarkerCount() {
		return this.verticalMarkers.size();
	}
	
	
	/**
	 * Creates a marker at p.x with the current default style and intersection settings, fires
	 * CREATED, and repaints. A point outside the bounds is ignored without any event.
	 */
	public void createMarker(String title, int lineHeight, int numDataPoints, String[] dataLabels, Point p) {
		if (p == null) {
			// With no point given, the marker goes one pixel right of minBounds, the first x that
			// passes the exclusive check below.
			p = new Point();
			p.x = this.minBounds+1;
		}
		//Do all of our bounds checking!!
		if (p.x <= this.minBounds || p.x >= this.maxBounds) {
			return;
		}
		
		VerticalMarker m = new VerticalMarker(p.x, 0);
		m.setTitle(title);
		m.setLineLength(lineHeight);
		m.setMaxBounds(this.maxBounds);
		m.setMinBounds(this.minBounds);
		m.setNumberOfDataPoints(numDataPoints);
		m.setDataPointValues(dataLabels);
		
		m.setBackgroundColor(this.background);
		m.setLineType(this.markerLineType);
		m.setLineColor(this.lineColor);
		m.setTrackIntersections(this.trackIntersections);
		m.setLineThickness(this.lineWidth);
		
		m.setShowIntersectPoints(this.showIntersectPoints);
		
		this.verticalMarkers.add(m);
		this.fireVerticalMarkerAdded(new VerticalMarkerEvent(m, VerticalMarkerEvent.VerticalMarkerEventType.CREATED));
		// parent is set only by registerMouseListenerForComponent, so that call must come before
		// any create, remove, clear or settings change.
		this.parent.repaint();
	}
	
	public void setMinBounds(int min) {
		this.minBounds = min;
	}
	
	public int getMinBounds() {
		return this.minBounds;
	}
	
	public void setMaxBounds(int max) {
		this.maxBounds = max;
	}
	
	public int getMaxBounds() {
		return this.maxBounds;
	}
	
	/**
	 * This method creates a <code>VerticalMarker</code> with the given title whose
	 * line is placed at the x coordinate of the specified point. If a <code>Point</code> is 
	 * not given, the marker is placed just right of the minimum bounds.
	 * 
	 * @param String title
	 * @param Point p
	 */
	public void createMarker(String title, Point p) {
		this.createMarker(title, 0, 0, null, p);
	}
	
	/**
	 * This method creates a <code>VerticalMarker</code> at the given xLoc coordinate.
	 * This new marker will have the default title.
	 * @param int xLoc
	 */
	public void createMarker(int xLoc) {
		// The title is the same literal used by createMarker(Point).
		this.createMarker("Default Scooter", new Point(xLoc, 0));
	}
	
	
	public void createMarker(Point p) {
		this.createMarker("Default Scooter", p);
	}
	
	/**
	 * This method clears all of the created markers.
	 */
	public void clearMarkers() {
		this.verticalMarkers.clear();
		this.parent.repaint();
	}
	
	/** 
	 * This method removes the <code>VerticalMarker</code> object passed in as a parameter
	 * from the managed markers.
	 * @param VerticalMarker m
	 */
	public void removeMarker(VerticalMarker m) {
		this.verticalMarkers.remove(m);
		this.parent.repaint();
	}
	
	
	/**
	 * This method handles the removal of a <code>VerticalMarker</code> located at the
	 * given point.
	 * @param p
	 */
	public void removeMarker(Point p) {
		// Starts the cursor at the end and walks backwards so the topmost marker at the point is
		// the one removed. Only one marker is removed even if several overlap.
		ListIterator<VerticalMarker> itr = this.getMarkersIterator(this.verticalMarkers.size());
		while (itr.hasPrevious()) {
			VerticalMarker m = itr.previous();
			if (m.contains(p)) {
				itr.remove();
				break;
			}
		}
		this.parent.repaint();
	}
	
	
	/**
	 * This method paints the vertical markers onto the <code>Graphics</code> 
	 * object passed in as an argument. To remove the markes, call the 
	 * <code>clearMarkers</code> method.
	 * @param g
	 */
	public void drawMarkers(Graphics g) {
		// When disabled, nothing is painted, but markers still respond to mouse drags and menu
		// actions.
		if (!this.markersEnabled) {
			return;
		}

		Graphics2D g2 = (Graphics2D)g;
		Composite c = g2.getComposite();

		for (VerticalMarker m : this.verticalMarkers) {
			// Only the marker being dragged is faded. With realtime updates on it stays opaque
			// unless it is out of bounds, which warns that dropping it will delete it.
			if (this.movingMarker == m) {
				if (!this.realtimeUpdates || this.outOfBounds) {
					g2.setComposite(this.myAlpha);
				}
			}
			m.draw(g);
			// Restores the original composite after every marker so the alpha cannot leak to the
			// next marker or to later painting.
			g2.setComposite(c);
		}
	}
	
	/**
	 * This method tells the Vertical Markers if they should fire events when they are being
	 * dragged.
	 * @param realtime
	 */
	public void setRealtimeUpdates(boolean realtime) {
		this.realtimeUpdates = realtime;
		// Keeps the checkbox menu item in step when the setting changes in code rather than from
		// the menu.
		this.actionManager.setSelected(ACTION_ID_REALTIME_MARKER, realtime);
	}
	/**
	 * Returns true if the marker fires events while being dragged.
	 * @return realtime updates
	 */
	public boolean getRealtimeUpdates() {
		return this.realtimeUpdates;
	}
	
	/**
	 * If the Vertical Markers should be displaying data points, then set this to true.
	 * @param track
	 */
	public void setTrackIntersections(boolean track) {
		this.trackIntersections = track;
		this.actionManager.setSelected(ACTION_ID_FOLLOW_POINTS, track);
		// Existing markers pick up the new setting at once; new markers copy it in createMarker.
		this.updateMarkers();
	}
	
	/**
	 * This method will return true if the Vertical Marker is displaying intersection data.
	 * @return trackIntersection
	 */
	public boolean getTrackIntersections() {
		return this.trackIntersections;
	}
	
	/**
	 * If the Vertical Marker should be drawing the points that we are intersecting,
	 * set this to true. 
	 * @param show
	 */
	public void setShowIntersectPoints(boolean show) {
		this.showIntersectPoints = show;
		this.actionManager.setSelected(ACTION_ID_SHOW_POINTS, show);
		this.updateMarkers();
	}
	
	/**
	 * This method returns whether or not the Vertical Markers will draw points of where we
	 * are intersecting.
	 * @return showPoints
	 */
	public boolean getShowIntersectPoints() {
		return this.showIntersectPoints;
	}

	
	/**
	 * This method returns a <code>ListIterator<VerticalMarker></code> from this
	 * object. The iterator will have a cursor placed at the beginning of the list.
	 * @return ListIterator<VerticalMarker>
	 */
	public ListIterator<VerticalMarker> getMarkersIterator() {
		return this.getMarkersIterator(0);
	}
	
	/**
	 * This method returns a <code>ListIterator<VerticalMarker></code> from this
	 * object. The iterator will have a cursor placed at the specified index.
	 * @param startIndex
	 * @return ListIterator<VerticalMarker>
	 */
	public ListIterator<VerticalMarker> getMarkersIterator(int startIndex) {
		// Throws IndexOutOfBoundsException when startIndex is negative or larger than the marker
		// count.
		return this.verticalMarkers.listIterator(startIndex);
	}
	
	/**
	 * This method will return true of the given point is contained within the
	 * bounds of a <code>VerticalMarker</code> that is being managed by this object.
	 * Returns false if not.
	 * @return containsPoint
	 */
	public boolean isMarkerAtPoint(Point p) {
		Iterator<VerticalMarker> itr = this.getMarkersIterator();
		while (itr.hasNext()) {
			VerticalMarker m = itr.next();
			// Tests in list order and returns at the first match; which marker matched does not
			// matter here.
			if (m.contains(p)) {
				return true;
			}
		}
		return false;
	}
	
	/** 
	 * This method passes the current intersection settings to all of the markers
	 * and repaints them.
	 */
	private void updateMarkers() {
		//tell each marker the current intersection settings.
		for (VerticalMarker s : this.verticalMarkers) {
			s.setShowIntersectPoints(this.showIntersectPoints);
			s.setTrackIntersections(this.trackIntersections);
		}
		this.parent.repaint();
	}

	/**
	 * Class that deals with mouse and mouse motion events.
	 */
	class MouseHandler implements MouseMotionListener, MouseListener {
		boolean shouldDrag = false;
		VerticalMarker theMarker;
		double offsetX;
		double offsetY;
		Point menuClickLocation;
		boolean didDrag = false;
		Point adjustedPoint;
		
		public void mousePressed(MouseEvent e) {
			this.checkPopupTrigger(e);
			this.didDrag = false;
			// No markers means no drag can start, and shouldDrag keeps its value from the previous
			// press.
			if (VerticalMarkerManager.this.verticalMarkers.isEmpty()) {
				return; 
			}

			// Walks from the end of the list so the last-added marker, which drawDrawers paints on
			// top, is the one grabbed when markers overlap.
			for (int x = VerticalMarkerManager.this.verticalMarkers.size()-1; x >= 0; x--) {
				VerticalMarker m = VerticalMarkerManager.this.verticalMarkers.get(x);
				// adjustedPoint was set by checkPopupTrigger just above, so it must run first.
				// shouldDrag keeps the result of the last marker tested, and stays false when no
				// marker contains the point.
				this.shouldDrag = m.contains(this.adjustedPoint);
				if (this.shouldDrag) {
					Point p = m.getLinePosition();
					// Stores the distance from the click to the line, so the line does not jump to
					// the cursor while dragging. Example: line at x=120, click at x=117 gives
					// offsetX=3.
					this.offsetX = p.getX()-this.adjustedPoint.getX();
					this.theMarker = m;
					break;
				}
			}
		}

		
	    public void mouseReleased(MouseEvent e) {
	    	this.checkPopupTrigger(e);
	        if (this.shouldDrag && this.didDrag) {
	        	// shouldDrag can be true from an earlier press while theMarker is null, so this
	        	// guard is needed before reading the marker.
	        	if (this.theMarker == null) {
	        		return;
	        	}
	        	int xPos = this.theMarker.getLinePosition().x;
	        	// The bounds test uses the line position left by the last drag event, not the
	        	// release point; the marker is kept only when that position is within its bounds,
	        	// inclusive at both ends.
	        	if (xPos >= this.theMarker.getMinBounds() && xPos <= this.theMarker.getMaxBounds()) {
	        		// Applies the release position with the same grab offset used during the drag.
	        		this.theMarker.setX((int)(this.adjustedPoint.getX()+this.offsetX));
	        		this.theMarker.setY(this.adjustedPoint.getY());
	        		
	        		//If we were dragging and there is no real time updates, then fire
	        		//the event.
	        		if (this.didDrag && !VerticalMarkerManager.this.realtimeUpdates) {
	        			VerticalMarkerManager.this.fireVerticalMarkerMoved(new VerticalMarkerEvent(this.theMarker, VerticalMarkerEvent.VerticalMarkerEventType.MOVED));
	        		}
	        		//dispose
	        		this.theMarker = null;
	            	VerticalMarkerManager.this.movingMarker = null;
	            	this.menuClickLocation = null;
	        		
	            	VerticalMarkerManager.this.parent.repaint();
	        	} else {
	        		//dropped outside of the bounds: remove the marker outright. 
	        		VerticalMarkerManager.this.removeMarker(this.theMarker);
	        		//Set our internal states back to where they were
	        		this.shouldDrag = false;
	        		this.theMarker = null;
	            	VerticalMarkerManager.this.movingMarker = null;
	        	}
	        } else {
	        	// A press with no drag, or on no marker, still clears the moving marker so
	        	// drawMarkers stops painting it translucent.
	        	this.theMarker = null;
	        	VerticalMarkerManager.this.movingMarker = null;
	        }
	    }

	    
	    public void mouseDragged(MouseEvent e) {
	    	// Dragging over empty chart space does nothing; only a press that landed on a marker
	    	// starts a drag.
	    	if (!this.shouldDrag) {
	    		return;
	    	}
	    	if (this.theMarker == null) {
	    		return;
	    	}
	    	// Marks this marker for the translucent paint in drawMarkers until the release clears
	    	// it.
	    	VerticalMarkerManager.this.movingMarker = this.theMarker;
	    	this.didDrag = true;
	    	//determine if we are within bounds
	    	int xPos = this.theMarker.getLinePosition().x;
	    	// This reads the position from before this event's move, so the out-of-bounds flag
	    	// lags the cursor by one drag event.
	    	if (xPos < this.theMarker.getMinBounds() || xPos > this.theMarker.getMaxBounds()) {
	    		VerticalMarkerManager.this.outOfBounds = true;
	    	} else {
	    		VerticalMarkerManager.this.outOfBounds = false;
	    	}
	    	//move the marker to the adjusted mouse position, keeping the offset
	    	//from where it was grabbed.
	    	
    		Point newPoint = this.adjustPoint(e.getPoint());
    		this.theMarker.setX(((int)(newPoint.getX()+this.offsetX)));
    		this.theMarker.setY(newPoint.getY());
    		
    		// DRAGGING is fired on every drag event only when realtime updates are on.
    		if (VerticalMarkerManager.this.realtimeUpdates) {
    			VerticalMarkerManager.this.fireVerticalMarkerDragging(new VerticalMarkerEvent(this.theMarker, VerticalMarkerEvent.VerticalMarkerEventType.DRAGGING));
    		} 
    		
	    	VerticalMarkerManager.this.parent.repaint();
	    }
	    
	    //don't care about these events
		public void mouseEntered(MouseEvent e) {
		}
	    public void mouseMoved(MouseEvent e) {
	    }
	    public void mouseExited(MouseEvent e) {
	    }
	    
	    /**
         * The mouse button has been clicked (pressed
         * and released) in the parent component.
         */
        public void mouseClicked(MouseEvent e) {
            this.checkPopupTrigger(e);
        }
		//Remembers the adjusted click location for the popup menu actions
		private void checkPopupTrigger(MouseEvent e) {
    		// Runs on every press, release and click, so the popup actions always use the last
    		// clicked location, already shifted into marker coordinates.
    		this.adjustedPoint = this.adjustPoint(e.getPoint());
    		this.menuClickLocation = this.adjustedPoint;
		}
		/**
		 * This method takes a point and adjusts the coordinates to account for
		 * the tracking label and legend placement.
		 */
	    private final Point adjustPoint(Point p) {
	    	// Only a ChartComponent parent has a tracking label and legend to allow for; any other
	    	// component gets the point unchanged.
	    	if (!(VerticalMarkerManager.this.parent instanceof ChartComponent)) {
	    		return p;
	    	}
	    	ChartComponent chart = (ChartComponent) VerticalMarkerManager.this.parent;
	    	int labelHeight = chart.getTrackingLabelHeight();
	    	if (chart.isShowMouseTracking() && chart.isTrackingLabelVisible()) {
	    		double newY = p.getY() - labelHeight;
	    		// This changes the Point passed in rather than returning a copy, so callers'
	    		// MouseEvent points are shifted as well.
	    		p.setLocation(p.getX(), newY);
	    	}
	    	//if the legend component is on top, then adjust us...
	    	if (chart.isLegendOnTop() && chart.isShowLegend()) {
	    		double  oldY = p.getY(),
		    		   legendHeight = chart.getLegendComponent().getDisplayHeight(),
		    		   adj = legendHeight,
		    		   newY = oldY - adj;
		    	p.setLocation(p.getX(), newY);
		    }
		    return p;
		}
	}
	
	
	/**
	 * This method sets the line type of any future <code>VerticalMarker</code>
	 * objects created by this class. 
	 * @param vertical lineType
	 */
	public void setVerticalMarkerLineType(VerticalMarker.VerticalMarkerLineType type) {
		// Only affects markers created later; existing markers keep their line type. The same
		// holds for line width and the colors below.
		this.markerLineType = type;
	}
	/**
	 * This method will return the line type given to new
	 * <code>VerticalMarker</code> objects created by this class. 
	 * @return VertialMarkerLineType
	 */
	public VerticalMarker.VerticalMarkerLineType getVerticalMarkerLineType() {
		return this.markerLineType;
	}

	/**
	 * This method creates the menu actions of this class and registers them
	 * with the action manager.
	 */
	private void buildMenu() {
		//our parent menu
		XMIIAction vmarkersMenu = new XMIIAction(this.localizer.getLabel("XMEN_VMARKERS"));
		vmarkersMenu.setActionCommand(ACTION_ID_VMARKERS_MENU);
		vmarkersMenu.setDescription(this.localizer.getLabel("XMEN_SCOOTERS"));
		
		//add a vmarker
		XMIIAction addMarkerAction = new XMIIAction(this.localizer.getLabel("XMIT_ADD_VMARKER"));
		addMarkerAction.setActionCommand(ACTION_ID_ADD_VMARKER);
		addMarkerAction.setDescription(this.localizer.getLabel("XMIT_ADD_VMARKER"));
		addMarkerAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// menuClickLocation may be null if no mouse event has been seen; createMarker then
				// places the marker just right of minBounds.
				VerticalMarkerManager.this.createMarker(VerticalMarkerManager.this.handler.menuClickLocation);
			}
		});
		
		//remove a vmarker
		XMIIAction delMarkerAction = new XMIIAction(this.localizer.getLabel("XMIT_DEL_VMARKER"));
		delMarkerAction.setActionCommand(ACTION_ID_DELETE_VMARKER);
		delMarkerAction.setDescription(this.localizer.getLabel("XMIT_DEL_VMARKER"));
		delMarkerAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null location would be passed straight to each marker's contains check.
				VerticalMarkerManager.this.removeMarker(VerticalMarkerManager.this.handler.menuClickLocation);
			}
		});
		
		//clear vertical markers
		XMIIAction clearMarkerAction = new XMIIAction(this.localizer.getLabel("XMIT_CLR_VMARKERS"));
		clearMarkerAction.setActionCommand(ACTION_ID_CLEAR_VMARKERS);
		clearMarkerAction.setDescription(this.localizer.getLabel("XMIT_CLR_VMARKERS"));
		clearMarkerAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				VerticalMarkerManager.this.clearMarkers();
			}
		});
		
		//realtime action updates
		final XMIIAction realtimeAction = new XMIIAction(this.localizer.getLabel("XMIT_VMARKER_REALTIME"));
		// The menu state is set from the field values, so buildMenu must run after the constructor
		// assigns them.
		realtimeAction.setSelected(this.realtimeUpdates);
		realtimeAction.setActionCommand(ACTION_ID_REALTIME_MARKER);
		realtimeAction.setDescription(this.localizer.getLabel("XMIT_VMARKER_REALTIME"));
		realtimeAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				VerticalMarkerManager.this.setRealtimeUpdates(realtimeAction.isSelected()); 
			}
		});
		
		//track data.
		final XMIIAction trackPointsAction = new XMIIAction(this.localizer.getLabel("XMIT_VMARKER_FOLLOW"));
		trackPointsAction.setSelected(this.trackIntersections);
		trackPointsAction.setActionCommand(ACTION_ID_FOLLOW_POINTS);
		trackPointsAction.setDescription(this.localizer.getLabel("XMIT_VMARKER_FOLLOW"));
		trackPointsAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				VerticalMarkerManager.this.setTrackIntersections(trackPointsAction.isSelected());
			}
		});
		
		//draw intersect points...
		final XMIIAction showPointsAction = new XMIIAction(this.localizer.getLabel("XMIT_VMARKER_SHOWPOINTS"));
		showPointsAction.setSelected(this.showIntersectPoints);
		showPointsAction.setActionCommand(ACTION_ID_SHOW_POINTS);
		showPointsAction.setDescription(this.localizer.getLabel("XMIT_VMARKER_SHOWPOINTS"));
		showPointsAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				VerticalMarkerManager.this.setShowIntersectPoints(showPointsAction.isSelected());
			}
		});
		
		this.actionManager.addAction(ACTION_ID_VMARKERS_MENU, vmarkersMenu);
		this.actionManager.addAction(ACTION_ID_ADD_VMARKER, addMarkerAction);
		this.actionManager.addAction(ACTION_ID_DELETE_VMARKER, delMarkerAction);
		this.actionManager.addAction(ACTION_ID_CLEAR_VMARKERS, clearMarkerAction);
		this.actionManager.addAction(ACTION_ID_REALTIME_MARKER, realtimeAction);
		this.actionManager.addAction(ACTION_ID_FOLLOW_POINTS , trackPointsAction);
		this.actionManager.addAction(ACTION_ID_SHOW_POINTS , showPointsAction);
		
	} 
	
	
	/**
	 * This method returns a menu holding the menu items that are applicable to this
	 * class, including the delete item.
	 * @return JMenu
	 */
	public JMenu getJMenuItems() {
		return this.getJMenuItems(true);
	}


	public JMenu getJMenuItems(boolean showDeleteMarker) {
		// Builds a new JMenu on each call. The actions are shared, so check states stay in step
		// across every menu built.
		JMenu menu = ActionComponentAdapter.getMenu(this.actionManager.getAction(ACTION_ID_VMARKERS_MENU));
		menu.add(this.actionManager.getAction(ACTION_ID_ADD_VMARKER));
		// Callers can leave out the delete item, for example when the popup was not opened over a
		// marker.
		if (showDeleteMarker) {
			menu.add(this.actionManager.getAction(ACTION_ID_DELETE_VMARKER));
		}
		menu.add(this.actionManager.getAction(ACTION_ID_CLEAR_VMARKERS));
		// Separates the actions above from the checkbox toggles below.
		menu.addSeparator();
		
		menu.add(ActionComponentAdapter.getCheckBoxMenuItem(this.actionManager.getAction(ACTION_ID_REALTIME_MARKER)));
		menu.add(ActionComponentAdapter.getCheckBoxMenuItem(this.actionManager.getAction(ACTION_ID_FOLLOW_POINTS)));
		menu.add(ActionComponentAdapter.getCheckBoxMenuItem(this.actionManager.getAction(ACTION_ID_SHOW_POINTS)));
		
		return menu;
	}
	
	public void setVerticalMarkerLineWidth(int width) {
		this.lineWidth = width;
	}
	
	public int getVerticalMarkerLineWidth() {
		return this.lineWidth;
	}

	/**
	 * This method sets the background color of the Vertical Marker objects.
	 * @param color
	 */
	public void setVerticalMarkerBackgroundColor(Color color) {
		this.background = color;
	}
	/**
	 * This method returns the background color that items are being drawn
	 * to the <code>VerticalMarker</code> with.
	 * @return Color background
	 */
	public Color getVerticalMarkerBackgroundColor() {
		return this.background;
	}
	
	/**
	 * This method sets the line color of the Vertical Marker objects.
	 * @param color
	 */
	public void setVerticalMarkerLineColor(Color color) {
		this.lineColor = color;
	}
	
	/**
	 * This method returns the color that the line is being drawn with.
	 * @return Color lineColor
	 */
	public Color getVerticalMarkerLineColor() {
		return  this.lineColor;
	}
	

}
