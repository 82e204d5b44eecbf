/*
 * Declares what callers need from the model: adding and removing listeners and reaching its three
 * sub-models, as OLLModel implements it.
 */
package com.dravizo.model;

import com.dravizo.model.listener.OLLModelListener;

public interface OLLModelInterface {

	public void addOLLModelListener(OLLModelListener listener);
	
	public SchoolInfoSubModel getSchoolInfo();
	
	public UserContentSubModel getUserContent();
	public UserRatingChoiceSubModel getUserRatingChoice();
	
	public void removeOLLModelListener(OLLModelListener listener);
}
