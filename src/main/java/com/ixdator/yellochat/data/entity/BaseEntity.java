/*
 * Value object pairing an account with a user. Equality and hash use both fields and accept nulls,
 * so instances work as map or set keys.
 */
package com.ixdator.yellochat.data.entity;

/**
 * Something identified by an account and a user (bare jids).
 */
public class BaseEntity {

    protected final String account;

    protected final String user;

    public BaseEntity(String account, String user) {
        this.account = account;
        this.user = user;
    }

    public String getAccount() {
        return account;
    }

    public String getUser() {
        return user;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rather than getClass, so a subclass with the same pair also compares equal.
        if (!(o instanceof BaseEntity)) {
            return false;
        }
        BaseEntity other = (BaseEntity) o;
        return (account == null ? other.account == null : account.equals(other.account))
                && (user == null ? other.user == null : user.equals(other.user));
    }

    @Override
    public int hashCode() {
        int result = account == null ? 0 : account.hashCode();
        // Null fields count as 0, so two (null, null) entities hash to 0 and are equal.
        return 31 * result + (user == null ? 0 : user.hashCode());
    }

    @Override
    public String toString() {
        // Example: account "a" and user "b" give "a:b", and a null field prints as "null".
        return account + ":" + user;
    }
}
