/*
 * Lists the states a transaction action can be in during execution, each with a short code and a
 * background color for display. getState(short) maps a code back to its constant, falling back to
 * UNKNOWN.
 */
package com.sap.xmii.bls.gui.workbench.core;

import java.awt.Color;

public enum ActionState
{
    UNKNOWN((short) -1, new Color(0xFF, 0xFF, 0xFF)),
    NOT_EXECUTED_YET((short) 0, new Color(0xFF, 0xFF, 0xFF)),
    EXECUTED_SUCCESSFULLY((short) 1, new Color(0xC7, 0xE3, 0xC7)),
    EXECUTED_FAILED((short) 2, new Color(0xFF, 0xC6, 0xC6)),
    EXECUTED_THREW_EXCEPTION((short) 3, new Color(0xFF, 0xDB, 0xBC)),
    EXECUTION_SKIPPED((short)4, new Color(0xD6, 0xD6, 0xD6)),
    BREAKPOINT_HIT((short)5, new Color(0x00, 0xF0, 0xF0)),
    TERMINATING((short)6, new Color(0xFF, 0x87, 0xC8)),
    RUNNING((short)7, new Color(0xF0, 0xF0, 0x64));
    
    /**
     * Defaults are overwritten by the constructor for every constant.
     */
    private short state = -1;
    private Color color = Color.WHITE;
    
    private ActionState(short state, Color color)
    {
        this.state = state;
        this.color = color;
    }
    
    public short getState()
    {
        return state;
    }
    
    public Color getColor()
    {
        return color;
    }
    
    /**
     * Scans values() for the first constant whose code equals the argument; unmatched codes such
     * as 9 return UNKNOWN, as does -1, whose constant is UNKNOWN itself.
     */
    public static ActionState getState(short state)
    {
        ActionState target = UNKNOWN;
        
        for (ActionState s : values())
        {
            if (s != null)
            {
                if (s.getState() == state)
                {
                    return s;
                }
            }
        }
        
        return target;
    }
}
