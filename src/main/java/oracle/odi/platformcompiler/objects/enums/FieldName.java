package oracle.odi.platformcompiler.objects.enums;

/**
 * Master list of field names used when writing platforms.
 */
public enum FieldName {
    //metadata
    LschemaName,
    DefActionGrp,
    TechIntName,
    IMod,
    SourceDt,
    Longc,
    //trts
    ITrtKcm,
    ITrtKim,
    ITrtKjm,
    ITrtKdm,
    FkType,
    ITrtKlm,
    //srcSet
    ISrcSet,
    //origObject
    IObject,
    ObjectPKasString,
    Description,
    IUserExit,
    //ref_fields
    DefLschemaName,
    ColLschemaName,
    WsLschemaName,
    TrtType,
    IProject,
    ITrt,
    //UserExit
    UeName,
    //trt
    TrtName,
    KimMultiDserver,
    //pop
    PopName,
    //customByTable
    OptCtxCode

}
