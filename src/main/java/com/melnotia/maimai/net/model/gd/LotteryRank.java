package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;

public class LotteryRank implements Serializable {
}
