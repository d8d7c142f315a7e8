package com.sap.xmii.bls.engine.debugging.commands;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * Implementation of the command interface to encapsulate a debug command.
 */
public class DebugCommand implements IDebugCommand, Serializable {
    /**
     * Serialized form identifier; changing it breaks commands already serialized.
     */
    private static final long serialVersionUID = -568223753910309970L;

    /**
     * These are the option map keys read by the map constructor; CREATE_USER and TERMINATE_USER
     * share the key "User".
     */
    public static String CREATE_PARAMETERS = "Parameters";
    public static String CREATE_USER = "User";

    public static String STATUS_ID = "Id";
    public static String STATUS_EXPORT = "Export";

    public static String TERMINATE_REASON = "Reason";
    public static String TERMINATE_USER = "User";

    public static String MODVAR_VALUE = "Value";
    public static String MODVAR_VARIABLE ="Variable";

    private final DebugCommandType type;
    private final long seqId;
    private final long trxId;
    private final long reqStamp;
    /**
     * Status and execution stamp are the only non-final state, yet no setter in this class changes
     * them.
     */
    private DebugCommandStatus status;
    private long execStamp;

    private String main;
    private String attr1;
    private String attr2;


    /**
     * Creates a new debug command.
     *
     * @param seqId Sequence id of the command.
     * @param type Command type.
     * @param trxId Transaction Id.
     * @param reqStamp Global system time at the time of the request.
     * @param execStamp Global system time at the time of the execution.
     * @param mainData Main data object (if any).
     * @param attr1 Attribute 1 (if available).
     * @param attr2 Attribute 2 (if available).
     * @param status Status of the command.
     */
    public DebugCommand (long seqId, DebugCommandType type, long trxId, long reqStamp, long execStamp, String mainData, String attr1, String attr2, DebugCommandStatus status) {
        this.seqId = seqId;
        this.type = type;
        this.trxId = trxId;

        this.reqStamp = reqStamp;
        this.status = status;
        this.execStamp = execStamp;

        this.main = mainData;
        this.attr1 = attr1;
        this.attr2 = attr2;
    }


    /**
     * Creates a new debug command. Will set pending (not executed) state.
     * Payload and attributes stay null if no options are available.
     *
     * @param seqId Sequence id of the command.
     * @param type The command type.
     * @param trxId Id of the transaction.
     * @param options Extra options available for the command
     * e.g. create has execute parameters, user name etc...
     */
    public DebugCommand (long seqId, DebugCommandType type, long trxId, Map <String, String> options) {
        this.seqId = seqId;
        this.type = type;
        this.trxId = trxId;

        //set request timestamp and set execution to pending
        this.reqStamp = System.currentTimeMillis();
        this.status = DebugCommandStatus.PENDING;
        // Zero marks "not executed yet"; toString will still render it as the epoch date.
        this.execStamp = 0;

        //null main
        this.main = null;
        this.attr1 = null;
        this.attr2 = null;

        //use options if supplied
        if (options != null) {
            //what the command gets from options depends on its nature
            switch (this.type) {
                case CREATE:
                    // Missing keys leave the field null, since Map.get returns null for absent
                    // keys.
                    this.main = options.get(DebugCommand.CREATE_PARAMETERS);
                    this.attr1 = options.get(DebugCommand.CREATE_USER);
                    break;
                case STATUS:
                    this.main = options.get(DebugCommand.STATUS_ID);
                    this.attr1 = options.get(DebugCommand.STATUS_EXPORT);
                    break;
                case TERMINATE:
                    this.main = options.get(DebugCommand.TERMINATE_REASON);
                    this.attr1 = options.get(DebugCommand.TERMINATE_USER);
                    break;
                case MOD_VARS:
                    this.main = options.get(DebugCommand.MODVAR_VALUE);
                    this.attr1 = options.get(DebugCommand.MODVAR_VARIABLE);
                    break;

                //No use of options for other commands.
                case UNKNOWN:
                case PAUSE:
                case CONTINUE:
                case STEP:
                case RELOAD_BREAK:
                case BREAK_TIMEOUT:
                default:
                    break;
            }
        }
    }


    @Override
    public final long getId() {
        return this.seqId;
    }


    @Override
    public final DebugCommandType getType() {
        return this.type;
    }


    @Override
    public long getTransactionId () {
        return this.trxId;
    }


    @Override
    public long getRequestTimestamp () {
        return this.reqStamp;
    }


    @Override
    public DebugCommandStatus getStatus () {
        return this.status;
    }


    @Override
    public long getExecutionTimestamp () {
        return this.execStamp;
    }


    @Override
    public String getMainPayload () {
        return main;
    }


    @Override
    public String getAttribute1 () {
        return attr1;
    }


    @Override
    public String getAttribute2 () {
        return attr2;
    }


    @Override
    public String toString () {
        StringBuilder builder = new StringBuilder();

        //init dates
        String req = "Bad Date";
        String exec = "Bad Date";

        //set request date
        try {
            req = new Date(this.reqStamp).toString();
        } catch (Exception ex) {
            req = "Bad Date";
        }

        //set execution date
        try {
            exec = new Date(this.execStamp).toString();
        } catch (Exception ex) {
            exec = "Bad Date";
        }

        //command infos
        builder.append("Command[");
        builder.append(this.seqId);
        builder.append(":");
        builder.append(this.type.name());
        builder.append(" (");
        builder.append(this.type.getNumericalValue());
        builder.append("), ");
        builder.append("Trx:");
        builder.append(this.trxId);
        // The separators repeat "), " after the transaction id and status, so the output brackets
        // are unbalanced by design of this format.
        builder.append("), ");
        builder.append("Status:");
        builder.append(this.status);
        builder.append("), ");

        //time infos
        builder.append("Times: ");
        builder.append("{request:");
        builder.append(this.reqStamp);
        builder.append("(");
        builder.append(req);
        builder.append(")} ");
        builder.append("{execution:");
        builder.append(this.execStamp);
        builder.append("(");
        builder.append(exec);
        builder.append(")}");
        builder.append("]");

        //check for first attribute
        if (this.type.hasAttribute1()) {
            builder.append(" ");
            builder.append("<attr1>");
            builder.append("='");
            builder.append(this.attr1);
            builder.append("'");
        }

        //check for second attribute
        if (this.type.hasAttribute2()) {
            builder.append(", ");
            builder.append("<attr2>");
            builder.append("='");
            builder.append(this.attr2);
            builder.append("'");
        }

        //check for main data
        if (this.type.hasMainData()) {
            // Main data goes on its own line after the header, as it may be long.
            builder.append("\n");
            builder.append("<main data>");
            builder.append(":\n");
            builder.append(this.main);
        }

        //return the string
        return builder.toString();
    }
}
