package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;

public class WalletDetailList implements Serializable {
}
