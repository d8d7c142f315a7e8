/*
 * Exports stored credentials into an XML document and imports such a document back into the store,
 * passing the given encryptor to the conversions. start loads every credential into a held
 * document with the private flag set, and finish writes that document back for the given user and
 * then drops it, so start must run before finish; otherwise finish stores nothing. The public load
 * and save pair work per call with the flag off.
 */
package com.sap.xmii.storage.credentials;

import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.security.Encryptor;
import com.sap.xmii.security.SecureDataProvider;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * The type Credential secure data handler.
 */
public class CredentialSecureDataHandler implements SecureDataProvider{
	private Document doc = null;
	private Encryptor encryptor = null;
	
	/**
	 * Instantiates a new Credential secure data handler.
	 *
	 * @param encryptor the encryptor
	 */
	public CredentialSecureDataHandler(Encryptor encryptor) {
        this.encryptor = encryptor;
    }

	@Override
	public void start() throws Exception {		
		this.doc = load();
	}

	@Override
	public void finish(User user) throws Exception {
		save(this.doc, user, true);
		this.doc = null;
	}
	
	private Document load() throws Exception {
		List<CredentialInfo> list = CredentialStoreManager.list();
		return CredentialStoreManager.toXML(list, encryptor, true);
	}
	
	private String save(Document doc, User user, boolean allowPrivate) throws Exception {
		if(doc == null) {
			return "";
		}
		
		List<CredentialInfo> credentials = new ArrayList<>();
		// Parsed credentials are stored even when fromXML reports errors; the error text is only
		// returned, and finish discards it.
		String errors = CredentialStoreManager.fromXML(doc, encryptor, credentials, allowPrivate);

		for ( CredentialInfo info : credentials ) {
			CredentialStoreManager.store(info, user);
		}
		
		return errors;
	}

	public Document load(CredentialType type) throws Exception {
		List<CredentialInfo> list = CredentialStoreManager.list(type);
		return CredentialStoreManager.toXML(list, encryptor, false);
	}

	public String save(Document doc, User user) throws Exception {
		return save(doc, user, false);
	}

	
	
}
