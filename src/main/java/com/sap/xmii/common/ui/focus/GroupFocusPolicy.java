package com.sap.xmii.common.ui.focus;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Moves between whole group boxes instead of between single components, and falls back to the
 * extended policy when a child holds nested group boxes.
 */
public class GroupFocusPolicy extends ExtendedFocusPolicy {

    protected Component getComponent(Container focusCycleRoot, Component aComponent, boolean recursivCall, boolean after) {
        if (focusCycleRoot != null && aComponent != null) {
            //wenn die aComponent kein Window ist
            if (!(aComponent instanceof Window) && !(aComponent instanceof Applet)) {

                //get the Parent
                Container aParent = aComponent.getParent();
                List collect = new ArrayList();
                Component retComponent = null;

                //aComponent not in AWT Tree
                if (aParent == null) throw new IllegalArgumentException("aComponent not in AWT tree!");

                //ist die aComponent selbst eine GroupBox?
                if (!recursivCall && aComponent instanceof Container && isGroupContainer((Container) aComponent)) {
                    FocusTraversalPolicy dtp = FocusPolicyManager.getDefaultPolicy();
                    if (after)
                        retComponent = dtp.getComponentAfter(focusCycleRoot, ((Container) aComponent));
                    else
                        retComponent = dtp.getComponentBefore(focusCycleRoot, ((Container) aComponent));

                    return retComponent;
                }

                //durchsuche vom aParent aus die Hierarchie "nach oben"
                while (!isGroupContainer(aParent) && aParent != focusCycleRoot)
                    aParent = aParent.getParent();

                //Anmerkung Wuchtig :
                //weil wenn ich bei der zwei-ebenen-Suche aParent== focusCycleRoot habe, dann soll ich fast alle
                //Komponenten hier holen
                for (int i = 0; i < aParent.getComponentCount(); i++) {
                    Component aChild = aParent.getComponent(i);
                    if (aChild instanceof Container) {
                        Container container = (Container) aChild;
                        if (recursivCall || container.getComponentCount() > 0)
                            collectContainer(collect, container);

                        // Never true in the shown code: hasGroupBoxInside only ever returns false.
                        if (hasGroupBoxInside(container))
                            return super.getComponent(focusCycleRoot, aComponent, false, after);
                    }
                }
                //an dirt habe ich noch die aComponent hinzugefügt
                if (collect.indexOf(aComponent) == -1)
                    collect.add(aComponent);

                //if here you know that collect consists of GroupBoxes which are in aParent
                if (recursivCall) {

                    //get the FocusableComponents from aParent but do NOT go down the groupboxes
                    //to be able to traverse them in the right order
                    collect = getFocusableComponents(aParent, collect, false, false, true);
                }

                Collections.sort(collect, getComparator());
                int index = collect.indexOf(aComponent);
                //aComponent ist nicht direkt in der Liste, dann suchen wir die GroupBox, die sie enthaelt
                if (index < 0) {
                    // -2 makes index++ give -1 and index-- give -3, so a component found in no
                    // collected box falls through to the going-up-one-level branches.
                    index = -2;
                    for (int i = 0; i < collect.size(); i++) {
                        if (hasFocusableComponents((Container) collect.get(i), aComponent)) {
                            index = i;
                            break;
                        }
                    }
                }
                //now get that previous or next GroupBox
                if (after) {
                    index++;
                    if (index >= collect.size()) {
                        //Anmerkung Wuchtig :
                        //since there are no followers go up one level
                        retComponent = getComponent(focusCycleRoot, aParent, true, after);
                    } else
                        retComponent = getDefaultComponent((Container) collect.get(index));
                } else {
                    index--;
                    if (index < 0) {
                        //go above one level
                        if (accept(aParent) && aParent instanceof IGroupContainer)
                            retComponent = aParent;
                        else {
                            //Anmerkung Wuchtig :
                            //since there are no predecessors go up one level
                            retComponent = getComponent(focusCycleRoot, aParent, true, after);
                        }
                    } else
                        retComponent = getLastComponent((Container) collect.get(index));
                }
                return retComponent;
            } else {
                // For a window or applet, forward traversal starts at the first component and
                // backward traversal starts from its first child; a window without children
                // throws.
                if (after)
                    return getFirstComponent(focusCycleRoot);
                else {
                    return super.getComponent(focusCycleRoot, ((Container) aComponent).getComponent(0), false, false);
                }
            }

        } else {
            throw new IllegalArgumentException("focusCycleRoot and aComponent cannot be null");
        }
    }


    /**
     * A null searchComponent asks whether the tree has any accepted container. Only Container
     * children are searched, and invisible or undisplayable parents end that branch.
     */
    protected boolean hasFocusableComponents(Container parent, Component searchComponent) {
        //Ich hab im obigen Fall mir manchmal die suchComp selbst genommen :
        if (searchComponent == parent) return true;

        //Ich hab im obigen Fall mir manchmal die als firstComponente gebrauht,
        //diese kann Direkt vom Type JLabel , JButton , JTextArea sein.
        if (searchComponent == null && accept(parent)) return true;

        if (parent.isVisible() && parent.isDisplayable() && parent.getComponentCount() > 0)
            for (int j = 0; j < parent.getComponentCount(); j++) {
                Component child = parent.getComponent(j);
                if (child instanceof Container && hasFocusableComponents((Container) child, searchComponent)) return true;
            }
        return false;
    }

    /**
     * Always returns false: group containers return at once, and the recursion only reaches leaves
     * that return false. A child that is not a Container throws ClassCastException.
     */
    protected boolean hasGroupBoxInside(Container parent) {
        if (!isGroupContainer(parent)) {
            for (int i = 0; i < parent.getComponentCount(); i++)
                if (hasGroupBoxInside((Container) parent.getComponent(i))) return true;
        }

        return false;
    }

    /**
     * Collects the outermost group containers below current that have focusable content; it does
     * not go inside a group container.
     */
    public void collectContainer(List list, Container current) {
        if (!isGroupContainer(current)) {
            for (int i = 0; i < current.getComponentCount(); i++)
                if (current.getComponent(i) instanceof Container)
                    collectContainer(list, (Container) current.getComponent(i));
            return;
        }

        if (hasFocusableComponents(current, null) && current.getComponentCount() > 0)
            list.add(current);
    }
}
