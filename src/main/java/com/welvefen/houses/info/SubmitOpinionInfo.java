/*
 * A single result field, taken from the reply as it is, and null until the handler sets it.
 */
package com.welvefen.houses.info;

import java.io.Serializable;

/**
 * The server's result for a submitted opinion, filled by SubmitOpinionHandler.
 */
public class SubmitOpinionInfo implements Serializable {
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
