package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;

public class Camp implements Serializable {
}
