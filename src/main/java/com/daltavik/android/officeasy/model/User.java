/*
 * Describes one user: profile text, counts, certify codes, images, company, projects, linked
 * companies and third-party logins. With no serialVersionUID the JVM derives one from the class
 * shape, so adding or removing fields breaks reading older serialized copies.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class User implements Serializable {
    public String Id;
    public String Email;
    public String Gender;
    public String Description;
    public String MobileNumber;
    public String Name;
    public String RealName;
    public String NickName;
    public String UserStatus;
    public String CurrentCompany;
    public long Birthday;

    public int CollectionsCount;
    public int EnrollmentCount;
    public int ApplicationsCount;

    public int CertifyStatus;
    public int CertifyType;

    public Pictrue Avatar;
    public Pictrue Background;

    public Company Company;

    public String ProjectId;
    public String ProjectName;

    public String Occupation;

    public List<Project> Projects;

    public boolean IsWxBinded;

    /**
     * Both lists start empty rather than null, while Projects stays null until assigned.
     */
    public ArrayList<UserCompanyModel> UserCompanys = new ArrayList<>();
    public List<ThirdLoginInfoModel> ThirdPartyLogins = new ArrayList<>();

    /**
     * UserCompanyModel and CompanyModel are non-static inner classes, so each instance needs an
     * enclosing instance, and serializing one also serializes the objects that enclose it.
     */
    public class UserCompanyModel implements Serializable {

        public CompanyModel Company;

        public String Id;

        public int IsCertified;

        public boolean IsCurrent;

        public class CompanyModel implements Serializable {

            public String Id;
            public String Name;


        }

    }
}
