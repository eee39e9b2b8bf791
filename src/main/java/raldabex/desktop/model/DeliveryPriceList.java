package raldabex.desktop.model;

/**
 * Model listy cennikowej kosztów wysyłyki.
 * 
 */
public class DeliveryPriceList {

}
