/*
 * Declares an empty location type that has no fields or behaviour.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Search.Locations;

public class LocationModel {

}
