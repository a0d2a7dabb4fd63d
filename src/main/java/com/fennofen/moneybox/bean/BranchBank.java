/*
 * Serializable bank branch pair: an id and a display name.
 */
package com.fennofen.moneybox.bean;

import java.io.Serializable;

public class BranchBank implements Serializable{
    public String branchId;
    public String branchName;
}
