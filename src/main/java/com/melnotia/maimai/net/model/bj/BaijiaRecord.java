package com.melnotia.maimai.net.model.bj;

import java.io.Serializable;

public class BaijiaRecord implements Serializable {
}
