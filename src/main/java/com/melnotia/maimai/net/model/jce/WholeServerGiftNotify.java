package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/** A gift sent somewhere on the server that every room announces. Carries no fields the app reads. */
public class WholeServerGiftNotify implements Serializable {
}
