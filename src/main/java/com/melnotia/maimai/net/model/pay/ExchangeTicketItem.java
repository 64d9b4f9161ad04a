/*
 * Empty serializable type that declares no fields.
 */
package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;

public class ExchangeTicketItem implements Serializable {
}
