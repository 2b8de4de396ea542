/*
 * Declares no members, so implementing it adds nothing beyond marking the type.
 */
package com.zenrabex.wellbing.model;

public interface IModel {

}
