package com.evreto.commons.types;

/**
 * Kinds of user files the server stores for its clients.
 */
public enum ArtefactType
{
	MAP
}
