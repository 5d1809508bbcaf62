package com.cisco.p3.apps.entities;

/**
 * An element of the network that has a type, for example "sce" or "cm".
 */
public interface IEntity {

	String getEntityType();
}
