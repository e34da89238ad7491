package com.rallalin.ireapassistant;

import com.rallalin.ireapassistant.sales.SalesSyncCallback;

/**
 * Adapter of article tiles priced for a customer; a tile's tap reaches the sale through
 * PartnerItemClickListener.
 */
class ArticlePartnerAdapter
{
	SalesSyncCallback sales;
}
