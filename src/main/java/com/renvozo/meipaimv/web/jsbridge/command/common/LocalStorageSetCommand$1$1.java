package com.renvozo.meipaimv.web.jsbridge.command.common;

import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.web.helper.EmptyStrings;
import com.renvozo.meipaimv.web.helper.WebCache;

class LocalStorageSetCommand$1$1 extends NamedTask {
	final LocalStorageSetCommand.Model model;
	final LocalStorageSetCommand$1 parent;

	LocalStorageSetCommand$1$1(LocalStorageSetCommand$1 parent, String name, LocalStorageSetCommand.Model model) {
		super(name);
		this.parent = parent;
		this.model = model;
	}

	@Override
	public void execute() {
		if ((!EmptyStrings.isEmptyOrNull(this.model.key)) && (!EmptyStrings.isEmptyOrNull(this.model.value))) {
			WebCache.writeCache(this.model.key, this.model.value);
		}
	}
}
