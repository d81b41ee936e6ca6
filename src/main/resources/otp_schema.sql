-- The workitem's external table; its columns carry the names of the form controls bound to them
CREATE TABLE IF NOT EXISTS EXT_OTP (
    ProcessInstanceId VARCHAR(64) PRIMARY KEY,
    OTP VARCHAR(8),
    OTPTime TIMESTAMP,
    OTPStatus VARCHAR(255)
);
