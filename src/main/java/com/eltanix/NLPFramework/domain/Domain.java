package com.eltanix.NLPFramework.domain;

import com.eltanix.NLPFramework.modle.DomainResult;
import com.eltanix.NLPFramework.modle.NLPContext;

/**
 * An intent domain: it reads the context's text and answers a scored result.
 */
public interface Domain {

	/**
	 * Must return a result, never null: NLPActor reads its score directly.
	 */
	DomainResult run(NLPContext context);
}
