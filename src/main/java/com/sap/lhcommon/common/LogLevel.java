package com.sap.lhcommon.common;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The severity of a log message and the threshold of a log writer. The integer value, which is
 * stored in the database, grows with the severity. DISABLE as a writer's level keeps nothing but
 * the messages that are always active.
 */
public enum LogLevel
{
    DEBUG(0, "Debug", Color.GRAY),
    INFO(1, "Info", Color.BLACK),
    WARN(2, "Warning", new Color(204, 102, 0)),
    ERROR(3, "Error", Color.RED),
    FATAL(4, "Fatal", new Color(128, 0, 0)),
    DISABLE(5, "Disable", Color.BLACK),
    UNKNOWN(-1, "Unknown", Color.BLACK);

    private final int value;
    private final String text;
    private final Color color;

    private LogLevel(int value, String text, Color color)
    {
        this.value = value;
        this.text = text;
        this.color = color;
    }

    public int getIntValue()
    {
        return this.value;
    }

    public String getText()
    {
        return this.text;
    }

    public Color getColor()
    {
        return this.color;
    }

    /**
     * True when a message of the other level is at least as severe as this level.
     */
    public boolean logs(LogLevel other)
    {
        return other != null && other != UNKNOWN && other != DISABLE && other.value >= this.value;
    }

    /**
     * True when the writer keeps messages of this level.
     */
    public boolean isActive(ILogWriter writer)
    {
        LogLevel threshold = writer.getLevel();
        if (threshold == null || threshold == DISABLE)
            return isAlwaysActive();
        return threshold.logs(this);
    }

    /**
     * Fatal messages are kept by every writer, even a disabled one.
     */
    public boolean isAlwaysActive()
    {
        return this == FATAL;
    }

    /**
     * Returns the level with the given name or text (case ignored), or null when there is none.
     */
    public static LogLevel getLevel(String name)
    {
        if (name == null)
            return null;
        String trimmed = name.trim();
        for (LogLevel level : values())
        {
            if (level.name().equalsIgnoreCase(trimmed) || level.text.equalsIgnoreCase(trimmed))
                return level;
        }
        return null;
    }

    /**
     * Returns the level with the given integer value, or UNKNOWN.
     */
    public static LogLevel getEnumValue(int value)
    {
        for (LogLevel level : values())
        {
            if (level.value == value)
                return level;
        }
        return UNKNOWN;
    }

    /**
     * Returns the names of the levels that a user can choose, from the least severe up.
     */
    public static String[] getNames()
    {
        List<String> names = new ArrayList<String>();
        for (LogLevel level : values())
        {
            if (level != UNKNOWN)
                names.add(level.name());
        }
        return names.toArray(new String[names.size()]);
    }
}
