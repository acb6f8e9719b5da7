package ai.index.subindex.impl;

import ai.index.BaseIndex;
import ai.learning.service.CategoryInstanceService;

public class SubCategory extends BaseIndex {

	/**
	 * @return the category instance id, as CategoryInstanceService gives it
	 */
	public int getCategorieId(String category) {
		return new CategoryInstanceService().getCategoryInstanceId(category);
	}
}
