/*
 * Marker: AlertManager shows no image-dialog alert over activities implementing this.
 */
package com.renvozo.meipaimv.apialert;

public interface AlertIgnorable {}
