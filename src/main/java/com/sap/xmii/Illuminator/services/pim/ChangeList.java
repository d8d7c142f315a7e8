package com.sap.xmii.Illuminator.services.pim;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.tagcatalog.manager.ETCChangeListManager;
import com.sap.xmii.tagcatalog.util.ETCChangeListConstants;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the "ChangeList" mode: the change lists into which imports and edits of the plant
 * information catalog go. Without an Action it lists the change lists of the user (ViewType
 * ChangeList, the default) or those awaiting approval (ViewType Approval), optionally of one
 * Status. With an Action it applies that operation to the change lists named by ChangelistId
 * (comma-separated): Submit, Approve, Reject, Close and Open set their status, Default makes the
 * change list the user's current one, and Apply brings the changes of approved change lists into
 * the live catalog.
 */
public class ChangeList implements IRequestProcessor
{

	public ChangeList()
	{
	}

	public void processRequest(QueryData data)
	{
		IDataConsumer builder = data.getBuilder();
		User user = SessionHandler.getUser(data.getRequest());
		if(!user.hasPermission(new UMEPermissionActionManager("MaintainETC", "transport")))
		{
			data.getMessageStore().addFatalMessage(LocalizationManager.getErrorMessage("INSUFFICIENT_PERMISSION"));
			builder.QueryBegin();
			builder.QueryComplete();
			return;
		}
		try
		{
			String action = data.getParameters().getParameter("Action");
			if(StringUtil.isNullOrEmpty(action))
			{
				list(data, user);
				return;
			}
			List<Long> ids = new ArrayList<Long>();
			String changelistIds = data.getParameters().getParameter("ChangelistId");
			if(!StringUtil.isNullOrEmpty(changelistIds))
			{
				for(String id : changelistIds.split(","))
				{
					try
					{
						ids.add(Long.valueOf(id.trim()));
					}
					catch(NumberFormatException nfe)
					{
						throw new Exception("ChangelistId should be a number");
					}
				}
			}
			if(ids.size() == 0)
			{
				throw new Exception("ChangelistId not specified");
			}
			String name = user.getName();
			if(action.equalsIgnoreCase(ETCChangeListConstants.SUBMIT))
			{
				ETCChangeListManager.updateMultipleChangeListStatus(ids, ETCChangeListConstants.WAITING_FOR_APPROVAL, name);
			}
			else if(action.equalsIgnoreCase(ETCChangeListConstants.APPROVE))
			{
				ETCChangeListManager.updateMultipleChangeListStatus(ids, ETCChangeListConstants.APPROVED, name);
			}
			else if(action.equalsIgnoreCase(ETCChangeListConstants.REJECT))
			{
				ETCChangeListManager.updateMultipleChangeListStatus(ids, ETCChangeListConstants.REJECTED, name);
			}
			else if(action.equalsIgnoreCase(ETCChangeListConstants.CLOSE))
			{
				ETCChangeListManager.updateMultipleChangeListStatus(ids, ETCChangeListConstants.CLOSED, name);
			}
			else if(action.equalsIgnoreCase(ETCChangeListConstants.OPEN_WS))
			{
				ETCChangeListManager.updateMultipleChangeListStatus(ids, ETCChangeListConstants.OPEN, name);
			}
			else if(action.equalsIgnoreCase(ETCChangeListConstants.DEFAULT))
			{
				ETCChangeListManager.setChangeListAsDefault(ids.get(0), name);
			}
			else if(action.equalsIgnoreCase(ETCChangeListConstants.APPLY))
			{
				for(Long id : ids)
				{
					// Only an approved change list goes live; any other is left as it is and named in a
					// message.
					if(!ETCChangeListConstants.APPROVED.equals(ETCChangeListManager.getChangeList(id).getStatus()))
					{
						data.getMessageStore().addMessage("Change list " + id + " is not approved");
						continue;
					}
					ETCChangeListManager.applyChangesToLiveVersion(name, id);
				}
			}
			else
			{
				throw new Exception("Unknown Action " + action);
			}
			data.getMessageStore().addMessage("Successful");
			builder.QueryBegin();
			builder.QueryComplete();
		}
		catch (Exception e)
		{
			data.getMessageStore().addFatalMessage(e.getLocalizedMessage());
			builder.QueryBegin();
			builder.QueryComplete();
		}
	}

	/**
	 * Writes the change lists of the user, or those awaiting approval, one row each.
	 */
	private void list(QueryData data, User user) throws Exception
	{
		IDataConsumer builder = data.getBuilder();
		String viewType = data.getParameters().getParameter("ViewType");
		List<com.sap.xmii.tagcatalog.objects.ChangeList> changeLists = ETCChangeListManager.getChangeLists(user.getName(),
				data.getParameters().getParameter("Status"), StringUtil.isNullOrEmpty(viewType) ? ETCChangeListConstants.CHANGELIST : viewType);
		MetaData[] metaData = MetaDataGenerator.generate(new String[] {"ID", "Name", "Description", "Status", "UserId", "Current", "Objects"},
				new int[] {Types.BIGINT, Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR, Types.BIGINT});
		builder.QueryBegin();
		builder.DatasetStart();
		builder.ProcessMetaData(metaData);
		for(com.sap.xmii.tagcatalog.objects.ChangeList changeList : changeLists)
		{
			builder.DataBegin();
			builder.PrintLong(changeList.getChangeListId());
			builder.PrintString(changeList.getName());
			builder.PrintString(changeList.getDescription());
			builder.PrintString(changeList.getStatus());
			builder.PrintString(changeList.getUserId());
			builder.PrintString(String.valueOf(changeList.isCurrentChangeList()));
			builder.PrintLong(ETCChangeListManager.getAssociatedObjectCount(changeList.getChangeListId()));
			builder.DataEnd();
		}
		builder.DatasetEnd();
		builder.QueryComplete();
	}
}
