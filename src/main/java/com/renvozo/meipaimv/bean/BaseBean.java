/*
 * Common base for the beans: serializable, cloneable, and carrying an optional trigger_redirect
 * bean.
 */
package com.renvozo.meipaimv.bean;

import java.io.Serializable;

public class BaseBean implements Serializable, Cloneable {
    private static final long serialVersionUID = -864332109902812790L;
    private TriggerRedirectBean trigger_redirect;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so trigger_redirect and any subclass reference fields
        // are shared with the original.
        return super.clone();
    }

    public TriggerRedirectBean getTrigger_redirect() {
        return trigger_redirect;
    }

    public void setTrigger_redirect(TriggerRedirectBean trigger_redirect) {
        this.trigger_redirect = trigger_redirect;
    }
}
