package com.renvozo.meipaimv.web.jsbridge.command.common;

import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.web.helper.EmptyStrings;
import com.renvozo.meipaimv.web.helper.WebCache;

class LocalStorageGetCommand$1$1 extends NamedTask {
	final LocalStorageGetCommand$1 parent;
	final LocalStorageGetCommand.Model model;

	LocalStorageGetCommand$1$1(LocalStorageGetCommand$1 parent, String name, LocalStorageGetCommand.Model model) {
		super(name);
		this.parent = parent;
		this.model = model;
	}

	@Override
	public void execute() {
		String key = model.key;
		String data = EmptyStrings.isEmptyOrNull(key) ? null : WebCache.readCache(key);
		this.parent.command.run(this.parent.command.wrapData(data));
	}
}
