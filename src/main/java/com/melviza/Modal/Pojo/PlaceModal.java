package com.melviza.Modal.Pojo;

/**
 * A place suggestion of the map's search list.
 */
public class PlaceModal {
}
