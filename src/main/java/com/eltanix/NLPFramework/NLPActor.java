package com.eltanix.NLPFramework;

import android.content.Context;

import com.eltanix.NLPFramework.domain.Domain;
import com.eltanix.NLPFramework.domain.NaviDomain;
import com.eltanix.NLPFramework.domain.NetRadioDomain;
import com.eltanix.NLPFramework.domain.POIDomain;
import com.eltanix.NLPFramework.domain.PhoneDomain;
import com.eltanix.NLPFramework.domain.RadioDomain;
import com.eltanix.NLPFramework.domain.SoundDomain;
import com.eltanix.NLPFramework.modle.DomainResult;
import com.eltanix.NLPFramework.modle.NLPContext;
import com.eltanix.utils.Contact;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Local NLP: runs every domain on a text within one dialogue context. The domains take their
 * templates when they are made, so the templates file must be in place before this is.
 */
public class NLPActor {

	/**
	 * One context serves every handle call; the setters change it between calls, and handle
	 * overwrites only its text.
	 */
	private NLPContext nlpContext = new NLPContext();
	/**
	 * The array order settles a tie of equal score and equal time: the earlier domain keeps the
	 * place.
	 */
	private Domain[] domains = { new NaviDomain(), new PhoneDomain(), new POIDomain(), new RadioDomain(),
			new NetRadioDomain(), new SoundDomain() };

	public void setContacts(Context context, HashMap<String, Contact> contacts) {
		nlpContext.setContext(context);
		nlpContext.setContacts(contacts);
	}

	public void setNlpContext(String isNew, JSONObject selects) {
		nlpContext.setIsNew(isNew);
		nlpContext.setSelects(selects);
	}

	/**
	 * The JSON of the domain result with the highest score above 0, the later one on a tie; null
	 * when no domain takes the text.
	 */
	public String handle(String text) {
		nlpContext.setText(text);
		DomainResult best = null;
		for (Domain domain : domains) {
			// Every domain must return a result, since its score is read without a null check.
			DomainResult result = domain.run(nlpContext);
			// On equal scores the greater time wins; a score of 0 or below never becomes best,
			// even when no other domain scores.
			if (result.getScore() > 0 && (best == null || result.getScore() > best.getScore()
					|| (result.getScore() == best.getScore() && result.getTime() > best.getTime()))) {
				best = result;
			}
		}
		return best == null ? null : best.getJsonResult();
	}
}
