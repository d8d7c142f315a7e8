/*
 * Holds the per-request state of one query execution. That state covers the input parameters and
 * their parsed QueryParameters, the output stream and the IBuilder that writes to it, the
 * connections, user and time zone, and the message and hyperlink stores. It also holds the begun
 * flags and the timing and cache data. Setting the output stream always creates a new builder
 * through BuilderFactory, which is handed this object, so both constructors set the parameters and
 * builder mode first. The servlet constructor also takes the user's time zone from the session and
 * sets the default stylesheet before opening the response stream.
 */
package com.sap.xmii.Illuminator.system;

import com.sap.xmii.Illuminator.config.ClientProperties;
import com.sap.xmii.Illuminator.config.MimeToken;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.HyperLinkStore;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.logging.MessageStore;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.tools.builder.BuilderFactory;
import com.sap.xmii.Illuminator.tools.builder.BuilderMode;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.tools.parameterParser.QueryParameters;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.system.SessionHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class QueryData
{


    //members

    private HttpServletRequest request;
    private HttpServletResponse response;
    private InputParams inputparams;
    private ServiceConnection serviceConnection;
    private Connection conn;
    private QueryParameters queryparams;
    private User user;
    private OutputStream outStream;
    /**
     * Starts as an empty store; hadErrors reads its fatal message.
     */
    protected MessageStore store = new MessageStore();
    protected HyperLinkStore HLstore = new HyperLinkStore();
    private boolean QueryBegun = false;
    private boolean DatasetBegun = false;
    private boolean DataBegun = false;
    /**
     * A fresh QueryTimes per instance unless setQueryTimes replaces it.
     */
    private QueryTimes QT = new QueryTimes();

    private IBuilder builder;
    private BuilderMode currentMode;

    private long cachedTime = 0L;

    private boolean isCached = false;

    /**
     * Stays null when the stream-only constructor is used.
     */
    private TimeZone userTimeZone = null;

    private PreparedStatement statement = null;

    /**
     * Order matters: parameters and builder mode must be in place before setOutputStream builds
     * the builder. SessionHandler.getUser(req) must return a user here, since getTimeZone is
     * called on it. An IOException from the response stream is converted by ErrorHandler and
     * thrown.
     */
    public QueryData(HttpServletRequest req, HttpServletResponse resp, InputParams input, ServiceConnection conn) throws LHException
    {
        response = resp;

        request = req;

        this.serviceConnection = conn;

        setUserTimeZone(SessionHandler.getUser(req).getTimeZone());

        setParameters(input);

        setBuilderMode(BuilderFactory.getModeType(input));

        DefaultStylesheet.set(req, getBuilderMode(), getParameters());

        try
        {
            setOutputStream(resp.getOutputStream());

        }
        catch (IOException e)
        {
            throw ErrorHandler.convert(e);
        }
    }


    /**
     * Request, response, user and service connection all stay null, so getClientDevice and
     * getUserFromRequest get nothing from a request.
     */
    public QueryData(InputParams input, OutputStream dos) throws LHException
    {
        setParameters(input);

        setBuilderMode(BuilderFactory.getModeType(input));

        setOutputStream(dos);
    }

    public String getService()
    {
        return getParameters().getParameter("Service");
    }

    public OutputStream getOutputStream()
    {
        return this.outStream;
    }

    /**
     * Each call discards the previous builder and builds a new one for the new stream, and it can
     * throw LHException.
     */
    public void setOutputStream(OutputStream stream)
    {
        this.outStream = stream;

        createBuilder();
    }

    public QueryTimes getQueryTimes()
    {
        return QT;
    }

    public void setQueryTimes(QueryTimes qt)
    {
        this.QT = qt;
    }

    public BuilderMode getBuilderMode()
    {
        return currentMode;
    }

    public void setBuilderMode(BuilderMode mode)
    {
        this.currentMode = mode;
    }

    public HttpServletRequest getRequest()
    {
        return request;
    }

    public void setRequest(HttpServletRequest req)
    {
        request = req;
    }

    public HttpServletResponse getResponse()
    {
        return response;
    }

    public void setResponse(HttpServletResponse res)
    {
        response = res;
    }

    public InputParams getParameters()
    {
        return inputparams;
    }

    /**
     * Rebuilds queryparams from the new input, overwriting anything set earlier through
     * setQueryParams.
     */
    public void setParameters(InputParams input)
    {
        inputparams = input;
        queryparams = new QueryParameters(input);
    }

    public ServiceConnection getServiceConnection()
    {
        return serviceConnection;
    }

    public void setServiceConnection(ServiceConnection conn)
    {
        this.serviceConnection = conn;
    }

    public IBuilder getBuilder()
    {
        return builder;
    }

    public void setBuilder(IBuilder bldr)
    {
        builder = bldr;
    }


    /**
     * The local variable shadows the field. LHException is unchecked, since this method declares
     * no throws. When no builder fits, the error is reported through ErrorHandler with this object
     * and then thrown, which aborts the constructor.
     */
    private void createBuilder()
    {
        IBuilder builder = BuilderFactory.createBuilder(this, getOutputStream());

        if (builder == null)
        {
            LHException ex = new LHException("INVALID_CONTENT_TYPE");
            ErrorHandler.handleError(this, ex);
            throw ex;
        }

        setBuilder(builder);
    }


    public QueryParameters getQueryParams()
    {
        return queryparams;
    }

    public void setQueryParams(QueryParameters params)
    {
        queryparams = params;
    }

    public boolean isQueryBegun()
    {
        return QueryBegun;
    }

    public void setQueryBegun(boolean bool)
    {
        QueryBegun = bool;
    }

    public boolean isDatasetBegun()
    {
        return DatasetBegun;
    }

    public void setDatasetBegun(boolean bool)
    {
        DatasetBegun = bool;
    }

    public boolean isDataBegun()
    {
        return DataBegun;
    }

    public void setDataBegun(boolean bool)
    {
        DataBegun = bool;
    }

    public MessageStore getMessageStore()
    {
        return store;
    }

    public void setMessageStore(MessageStore mStore)
    {
        store = mStore;
    }

    public HyperLinkStore getHyperLinkStore()
    {
        return HLstore;
    }

    public void setHyperLinkStore(HyperLinkStore mStore)
    {
        HLstore = mStore;
    }

    public MimeToken getClientDevice()
    {
        return ClientProperties.getDevice(request);
    }

    /**
     * Only a fatal message counts; other messages in the store do not.
     */
    public boolean hadErrors()
    {
        return (getMessageStore().getFatalMessage() != null);
    }

    public long getCachedTime()
    {
        return cachedTime;
    }

    public void setCachedTime(long cachedTime)
    {
        this.cachedTime = cachedTime;
    }

    public boolean isCached()
    {
        return isCached;
    }

    public void setCached(boolean isCached)
    {
        this.isCached = isCached;
    }

    public Connection getConnection()
    {
        return conn;
    }

    public void setConnection(Connection conn)
    {
        this.conn = conn;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public TimeZone getUserTimeZone()
    {
        return userTimeZone;
    }

    public void setUserTimeZone(TimeZone userTimeZone)
    {
        this.userTimeZone = userTimeZone;
    }

    public PreparedStatement getStatement()
    {
        return statement;
    }

    public void setStatement(PreparedStatement statement)
    {
        this.statement = statement;
    }

    /**
     * Checks whether the input parameters name a template, a server or a connector.
     *
     * @return true if a template name, a Server parameter or a Connector parameter is given
     */
    public boolean hasTemplateOrServer()
    {
        // Inputparams must be not null
        if (this.inputparams == null)
            return false;

        // If we have TemplateName, then we have template otherwise not
        if (!StringUtil.isNullOrEmpty(this.inputparams.getTemplateName()))
            return true;

        // If Server parameter is supplied, we have server
        if (!StringUtil.isNullOrEmpty(this.inputparams.getParameter("Server")))
            return true;

        // If Connector parameter is supplied, we have Connectors
        if (!StringUtil.isNullOrEmpty(this.inputparams.getParameter("Connector")))
            return true;

        // We have neither server, connector nor template
        return false;
    }

    /**
     * Returns the user set on this object, otherwise the user of the request.
     *
     * @return the set user, the request's user, or null
     */
    public User getUserFromRequest()
    {
        // A user set explicitly takes precedence
        if (this.user != null)
            return this.user;
        // Fallback to the current user from the request, which can be null
        if (this.request != null)
            return SessionHandler.getUser(this.request);
        // No user found
        return null;
    }

    /**
     * Utility function for easy access to user's name.
     *
     * @return username or null if the user is null.
     */
    public String getUsernameFromRequest()
    {
        // Goes through getUserFromRequest, so an explicitly set user wins over the session user.
        final User user = this.getUserFromRequest();
        if (user != null)
            return user.getName();
        return null;
    }


} //end QueryData class
