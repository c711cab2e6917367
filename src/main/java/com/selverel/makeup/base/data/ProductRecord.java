/*
 * Keeps an ordered list of product usages keyed by product category, style and location. UndoState
 * keeps one per state, copying it with set and comparing it with equals, which checks for the same
 * usage objects in the same order.
 */
package com.selverel.makeup.base.data;

import java.util.ArrayList;

public class ProductRecord{

	ArrayList<ProductUsageData> listData;
	public ProductRecord(){
		listData = new ArrayList<ProductUsageData>();
	}
	
	public void clear(){
		listData.clear();
	}
	
	public void add(ProductsData product, int style, int location, float amount){
		// Dropping the old entry first keeps at most one usage per key when entries come only
		// through add.
		remove(product.category, style, location);
		
		ProductUsageData newData = new ProductUsageData(); 
		newData.product = product;
		newData.style = style;
		newData.location = location;
		// The amount is truncated toward zero, so 2.7 is stored as 2.
		newData.amount = (int)amount;
		listData.add(newData);
	}
	
	public ProductsData getProductsData(int category, int style, int location){
		final int N = listData.size();
		for( int i = 0; i < N; ++ i){
			ProductUsageData data = listData.get(i);
			if( data.product.category == category && data.style == style && data.location == location)
				return data.product;
		}
		return null;
	}
	
	public boolean remove(int category, int style, int location){
		final int N = listData.size();
		for( int i = 0; i < N; ++ i){
			ProductUsageData oldData = listData.get(i);
			if( oldData.product.category == category && oldData.style == style && oldData.location == location){
				listData.remove(i);
				return true;
			}
		}
		return false;
	}
	
	public ArrayList<ProductsData> getProductList(){
		ArrayList<ProductsData> productList = new ArrayList<ProductsData>();
		for (ProductUsageData data : listData) {
			 // ProductsData has no equals of its own, so contains matches by object identity and a
			 // product used at several keys appears once.
			 if( !productList.contains(data.product) ){
				 productList.add(data.product);
			 }
		}
		return productList;
	}
	
	public ArrayList<ProductUsageData> getRecord(){
		return listData;
	}
	
	public void set(ProductRecord data){
		// clone makes a shallow copy: the list is new but the usage objects are shared with the
		// source.
		listData = (ArrayList<ProductUsageData>) data.listData.clone();
	}
	
	public boolean equals(ProductRecord data){
		if( listData.size() == data.listData.size() ){
			final int N = data.listData.size();
			for( int i = 0; i < N; ++ i ){
				if( (Object)listData.get(i) != (Object)data.listData.get(i) )
					return false;
			}
		}
		else
			return false;
		
		return true;
	}
}
