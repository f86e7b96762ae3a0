/*
 * Base result holding one list of PlusPrivilegeDTO entries. The getter and setter pass the list
 * through unchanged, so a list that was never set stays null.
 */
package com.pelvetor.network.entity;

import com.pelvetor.reader.base.base.bean.BaseResultVTO;

import java.util.List;

/**
 * Plus的所有特权点列表
 */
public class PlusPrivilegeListDTO extends BaseResultVTO {
    private List<PlusPrivilegeDTO> privilege_list;

    public List<PlusPrivilegeDTO> getPrivilege_list() {
        return privilege_list;
    }

    public void setPrivilege_list(List<PlusPrivilegeDTO> privilege_list) {
        this.privilege_list = privilege_list;
    }
}
