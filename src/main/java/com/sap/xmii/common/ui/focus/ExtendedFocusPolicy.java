/*
 * Computes the next and previous focus target so that components inside a group box are visited
 * together before traversal moves on. For a component, getComponent climbs to the nearest group
 * container or the cycle root and collects every accepted descendant plus the group boxes found.
 * It sorts them with the inherited comparator, regroups them with sortElementsByGroups and steps
 * one place forward or back. The group box list is kept in mGBList between calls, so getGroupBox
 * and sortInGroupBox only see the boxes of the last collection. Off the end of a scope, the
 * inherited layout traversal or a climb to the parent takes over, and revalidateComponent retries
 * when that result is not accepted.
 */
package com.sap.xmii.common.ui.focus;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

public class ExtendedFocusPolicy extends DefaultFocusPolicy {

    public static final String __PerforceId = "$Id: //xMII/XMII/120_SP_COR/src/_classes/java/com/sap/xmii/Illuminator/gui/workbench/focus/ExtendedFocusPolicy.java#1 $";


    //classes whose instances are collected as GroupBoxes, needed for getComponent()
    private HashSet mGroupBoxClass = new HashSet(1);

    //Hashset with Container which should be handled as UserAreas
    private HashSet mUserAreas = new HashSet();
    private boolean mHandlingFocusContainer = false;

    //traversable GroupBoxes
    private List mGBList = new ArrayList();

    /**
     * Returns the component after aComponent, or the first component of focusCycleRoot when
     * focusCycleRoot is not aComponent's cycle root; a null argument raises
     * IllegalArgumentException.
     */
    public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {

        getComparator();
        Component retComponent = null;

        if (focusCycleRoot != null && aComponent != null) {

            if (!aComponent.isFocusCycleRoot(focusCycleRoot)) {
                return getFirstComponent(focusCycleRoot);
            }

            retComponent = getComponent(focusCycleRoot, aComponent, false, true);

            return retComponent;
        } else {
            throw new IllegalArgumentException("focusCycleRoot and aComponent cannot be null");
        }
    }

    /**
     * Backward counterpart of getComponentAfter; a component from another cycle still yields the
     * first component of the root, not the last.
     */
    public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {

        getComparator();
        Component retComponent = null;

        if (focusCycleRoot != null && aComponent != null) {

            if (!aComponent.isFocusCycleRoot(focusCycleRoot)) {
                return getFirstComponent(focusCycleRoot);
            }

            retComponent = getComponent(focusCycleRoot, aComponent, false, false);

            return retComponent;
        } else {
            throw new IllegalArgumentException("focusCycleRoot and aComponent cannot be null");
        }
    }

    /**
     * Core step shared by both directions; recursivCall is not read in this method, but the
     * GroupFocusPolicy override uses it to tell an upward retry from a first call.
     */
    protected Component getComponent(Container focusCycleRoot, Component aComponent, boolean recursivCall, boolean after) {
        List collect = new ArrayList();
        List gbList = new ArrayList();
        Component retComp = null;
        Container aParent = aComponent.getParent();

        // A parentless component is a top level: if it is a container, its first component per the
        // layout policy is returned after revalidation, otherwise there is no result.
        if (aParent == null) {

            if (!(aComponent instanceof Container)) {
                return null;
            }

            return revalidateComponent(super.getFirstComponent((Container) aComponent), true);
        }

        // Climbs to the closest group container, stopping at the cycle root, so the search scope
        // is the group holding aComponent; when aComponent is the root itself, the whole root is
        // the scope.
        if (aComponent != focusCycleRoot) {
            while (!isGroupContainer(aParent) && aParent != focusCycleRoot)
                aParent = aParent.getParent();
        } else {
            aParent = (Container) aComponent;
        }


        // Fills both lists in one walk and publishes the group boxes to mGBList, which
        // sortElementsByGroups and getGroupBox read next.
        getFocusableComponentsWithGB(gbList, collect, aParent);
        mGBList = gbList;
        Collections.sort(collect, getComparator());
        collect = sortElementsByGroups(collect, aComponent, after);
        int index = collect.indexOf(aComponent);

        // aComponent is absent when accept rejected it, so it is inserted and the list re-sorted
        // and regrouped only to learn where it would stand and thus who its neighbours are.
        if (index == -1) {
            collect.add(aComponent);
            Collections.sort(collect, getComparator());
            collect = sortElementsByGroups(collect, aComponent, after);

            index = collect.indexOf(aComponent);
        }

        if (after) {

            index++;
            // Past the last element of the scope: the list is rebuilt and sorted without
            // regrouping, and the layout policy's successor of its last element leaves the group.
            // For collect [a,b,c] with aComponent c, index becomes 3, which equals the size, so
            // the successor of c is used. An empty scope retries one level up with aParent as the
            // current component; at the root there is no result.
            if (index >= collect.size()) {

                collect.clear();
                getFocusableComponentsWithGB(gbList, collect, aParent);
                Collections.sort(collect, getComparator());
                if (collect.size() > 0) {

                    retComp = revalidateComponent(super.getComponentAfter(focusCycleRoot, (Component) collect.get(collect.size() - 1)), true);
                } else {
                    if (aParent != focusCycleRoot) {
                        return getComponent(focusCycleRoot, aParent, true, after);
                    } else {
                        return null;
                    }
                }
            } else {
                retComp = (Component) collect.get(index);
            }
        } else {

            index--;
            // Before the first element: in a window or applet the traversal wraps to the last
            // element; elsewhere the group container itself is offered if accepted, otherwise the
            // layout policy's predecessor of that container.
            if (index < 0) {

                if (aParent instanceof Window || aParent instanceof Applet) {

                    // The list is rebuilt only when no group boxes were found; otherwise the
                    // grouped order stays and its last element is taken.
                    if (gbList.size() <= 0) {

                        collect.clear();
                        getFocusableComponentsWithGB(gbList, collect, aParent);
                        Collections.sort(collect, getComparator());
                    }

                    if (collect != null && collect.size() > 0) {
                        retComp = (Component) collect.get(collect.size() - 1);
                    }
                } else {

                    if (accept(aParent)) {
                        retComp = aParent;
                    } else {
                        retComp = revalidateComponent(super.getComponentBefore(focusCycleRoot, aParent), false);
                    }
                }
            } else {
                retComp = (Component) collect.get(index);
            }
        }
        return retComp;
    }

    /**
     * Depth-first walk in which each child's descendants are added before the child itself;
     * showing children whose class is in mGroupBoxClass are recorded as group boxes whether or not
     * accept takes them.
     */
    private void getFocusableComponentsWithGB(List gbList, List elements, Container aParent) {
        for (int i = 0; i < aParent.getComponentCount(); i++) {
            Component aChild = aParent.getComponent(i);

            if (mGroupBoxClass.contains(aChild.getClass()) && aChild.isShowing()) {
                gbList.add(aChild);

            }

            if (aChild instanceof Container) {

                if (((Container) aChild).getComponentCount() > 0) {
                    getFocusableComponentsWithGB(gbList, elements, (Container) aChild);

                }
            }

            if (accept(aChild)) {
                elements.add(aChild);

            }
        }
    }

    /**
     * Reorders the list in place as consecutive runs, one per outermost group box; current and
     * after are not read.
     */
    protected List sortElementsByGroups(List elements, Component current, boolean after) {
        // sortInGroupBox returns the index just past the run it arranged, so each pass starts at
        // the next element not yet placed.
        for(int i = 0 ; i < elements.size();) {
            i = sortInGroupBox(elements,i,-1);
        }
        return elements;
    }

    /**
     * Gathers the elements lying inside group box gb directly after offset, so each box's members
     * become contiguous. With gb == -1, the element at offset picks the box through getGroupBox
     * and offset advances past it.
     */
    protected int sortInGroupBox(List elements, int offset, int gb) {

        for (int i = offset; i < elements.size(); i++) {

            Component comp = (Component) elements.get(i);

            if (gb == -1) {
                gb = getGroupBox(comp);
                offset++;
            } else {

                // Elements whose top-left point lies outside the box are skipped and end up behind
                // the run.
                if (contains((Container) mGBList.get(gb), (Container) comp)) {

                    int newGB = getGroupBox(comp);

                    // A different innermost box starts a nested run at offset; i is set one below
                    // that run's end so the loop increment lands on it, and offset reaches the
                    // same end after the increment below.
                    if (gb != newGB) {
                        i = sortInGroupBox(elements, offset, newGB);
                        i--;
                        offset = i;
                    } else {
                        //Wenn newGB == gb --- also schon in der innerst tiefen GB
                        if (offset != i) {

                            // Moving the element from i to offset keeps the members of the
                            // innermost box contiguous; elements accept rejects stay where they
                            // are, though offset still counts them.
                            if (accept(comp)) {
                                elements.remove(i);
                                elements.add(offset, comp);
                            }
                        }
                    }
                    offset++;
                }
            }
        }

        return offset;
    }

    /**
     * Among the boxes in mGBList that contain comp, picks the one with the smallest comp.getX() -
     * gb.getX(), the first one on ties, or -1 if none contains it. Example: boxes at x 10 and 40
     * with comp at x 50 give differences 40 and 10, so index 1 is returned.
     */
    protected int getGroupBox(Component comp) {

        int gbNum = -1;
        int deltaX = -1;
        for (int i = 0; i < mGBList.size(); i++) {
            Container gb = (Container) mGBList.get(i);
            if (contains(gb, comp)) {
                int diff = comp.getX() - gb.getX();

                if (diff < deltaX || deltaX == -1) {
                    deltaX = diff;
                    gbNum = i;
                }
            }
        }

        return gbNum;
    }

    private static HashSet mTest = new HashSet();

    /**
     * Group containers are IGroupContainer implementations plus tables, text areas and editor
     * panes; traversal scopes stop at these.
     */
    public boolean isGroupContainer(Container container) {
         return (container instanceof IGroupContainer || container instanceof JTable || container instanceof JTextArea || container instanceof JEditorPane);
    }

    /**
     * Tests whether element's top-left screen point lies in cont's screen rectangle, edges
     * included: cont at (100,50) sized 200x80 covers x 100..300 and y 50..130, so a point at
     * (300,130) counts. Both must be showing, since getLocationOnScreen throws
     * IllegalComponentStateException otherwise.
     */
    protected boolean contains(Container cont, Component element) {
        int cx = cont.getLocationOnScreen().x;
        int cy = cont.getLocationOnScreen().y;
        int cw = cx + cont.getWidth();
        int ch = cy + cont.getHeight();

        int px = element.getLocationOnScreen().x;
        int py = element.getLocationOnScreen().y;

        return (cx <=px && cw >= px && cy <= py && ch >= py) ;
    }

    /**
     * Narrows the inherited test: components must also be showing and have focus traversal keys
     * enabled, except a showing JTable, which only needs the inherited test. GroupPanel reports
     * traversal keys enabled only while it owns focus or in accessible mode, so this rule decides
     * whether group panels are stops.
     */
    protected boolean accept(Component aComponent) {

        if (aComponent == null) return false;

        boolean retVal = super.accept(aComponent);
        if(retVal && aComponent instanceof JTable && aComponent.isShowing()){
            return true;
        }

        retVal = (retVal && aComponent.isShowing());
        boolean te = aComponent.getFocusTraversalKeysEnabled();
        boolean in = false;

        return (retVal && te && !in);
    }



    /**
     * Chooses the first component, by the comparator, among accepted components inside a
     * registered user area, falling back to all accepted components, and returns null when the
     * window has none. Collection runs under the AWT tree lock so the hierarchy cannot change
     * mid-walk.
     */
    public Component getInitialComponent(Window frame) {
        Component ret;
        List elements = new ArrayList();

        synchronized (frame.getTreeLock()) {

            elements = getFocusableComponents(frame, elements, true, false, false);
            if (elements.size() <= 0)
                elements = getFocusableComponents(frame, elements, false, false, false);

            if (elements.size() <= 0)
                elements = getFocusableComponents(frame, elements, false, false, false);

            Collections.sort(elements, getComparator());
        }

        if (elements.size() <= 0) return null;

        ret = (Component) elements.get(0);
        return ret;
    }


    /**
     * Appends accepted components without duplicates, descendants before their container. foundUA
     * is a value parameter: once a child is a registered user area, it stays true for that child's
     * later siblings and is passed into every subtree below. With searchUA set, only components
     * from that point on are kept. stepOnlyIntoIgnored stops descent into group containers.
     */
    protected List getFocusableComponents(Container container, List elements, boolean searchUA, boolean foundUA, boolean stepOnlyIntoIgnored) {
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component comp = container.getComponent(i);

            if (mUserAreas.contains(comp))
                foundUA = true;

            if (comp instanceof Container) {
                Container c = (Container) comp;

                if (c.getComponentCount() > 0) {

                        if (!stepOnlyIntoIgnored || !isGroupContainer(c))
                           getFocusableComponents(c, elements, searchUA, foundUA, stepOnlyIntoIgnored);
                }
            }

            if (accept(comp)) {
                if (searchUA) {
                    if (foundUA && !elements.contains(comp))
                        elements.add(comp);
                } else {
                    if (!elements.contains(comp))
                        elements.add(comp);
                }

            }

        }
        return elements;
    }

    /**
     * When the candidate is rejected, climbs the focus cycle root ancestors past any that is
     * hidden, not focusable or disabled. It then reruns getComponent from the first usable root
     * with the candidate as the current component. When the candidate is accepted, or no usable
     * root exists, it is returned as is.
     */
    private Component revalidateComponent(Component toValidate, boolean after) {
        Component ret;

        ret = toValidate;

        if (toValidate != null && !accept(ret)) {

            Container rootAncestor = ret.getFocusCycleRootAncestor();
            Component comp = ret;

            while (rootAncestor != null && (!rootAncestor.isShowing() || !rootAncestor.isFocusable()|| !rootAncestor.isEnabled())) {
                comp = rootAncestor;
                rootAncestor = comp.getFocusCycleRootAncestor();
            }

            if (rootAncestor != null) {
                ret = getComponent(rootAncestor, ret, false, after);
            }
        }


        return ret;
    }

}
