package com.renvozo.meipaimv.util;

import android.text.SpannableStringBuilder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A SpannableStringBuilder that can sit in a Serializable bean. Only the text survives
 * serialization; spans are display state and are rebuilt by whoever shows the text.
 */
public class SpannableStringBuilderSer extends SpannableStringBuilder implements Serializable {

    private static final long serialVersionUID = 1L;

    public SpannableStringBuilderSer(CharSequence text) {
        super(text == null ? "" : text);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        append((String) in.readObject());
    }
}
