package com.gardelin.fresh.bean;

import com.gardelin.model.PromotionImage;

/**
 * A fresh promotion image: same fields as the main app's PromotionImage (imgurl, url, position).
 */
public class PromotionItem extends PromotionImage {
}
