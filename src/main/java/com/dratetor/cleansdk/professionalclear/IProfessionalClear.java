/*
 * Declares the contract for listing apps, scanning one app into ProfessionalCategory groups, and
 * clearing results by category or by individual ProfessionalInfo entries.
 */
package com.dratetor.cleansdk.professionalclear;

import java.util.List;

/**
 * 专业清理
 *
 */
public interface IProfessionalClear {

    List<ProfessionalApp> getAppList();

    List<ProfessionalCategory> scanApp(ProfessionalApp professionalApp);

    int clearByProfessionalInfo(List<ProfessionalInfo> list);

    int clearByCategory(List<ProfessionalCategory> list);

    void cancelScan();

    void destroy();
}
