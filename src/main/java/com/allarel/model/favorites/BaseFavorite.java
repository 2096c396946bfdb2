/*
 * Empty supertype that FavoriteItem extends, adding no fields or behaviour.
 */
package com.allarel.model.favorites;

public class BaseFavorite {
}
